/*
 * Controls playback on a Cast receiver for the StreamModel's current item and tracks the cast
 * session. A session listener keeps mCastSession current and forwards start, resume and end events
 * to the ChromecastStateListener, while connects and disconnects also go out as local broadcasts.
 * Play and load methods build a MediaInfo and load it on the session's RemoteMediaClient, while
 * pause, stop and teardown save the receiver's position and duration.
 */
package com.ixsavel.radio.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.dto.Distribution;
import com.ixsavel.radio.dto.DistributionFormat;
import com.ixsavel.radio.dto.DistributionMap;
import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.helpers.ImageUrlHelper;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.interfaces.ChromecastStateListener;
import com.ixsavel.radio.model.StreamModel;

import java.util.List;

public class ChromecastManager {
	private static final String TAG = ChromecastManager.class.getSimpleName();
	private static ChromecastManager sInstance;
	private CastContext mCastContext;
	private Context mContext;

	private ChromecastStateListener mListener;
	private SharedPreferenceHelper mPreferencesHelper;
	private StreamModel mStreamModel;

	private final SessionManagerListener mSessionManagerListener = new MySessionManagerListener();
	private CastStateListener mCastStateListener;

	/**
	 * Null when no session is held; playback methods do nothing until both it and its
	 * RemoteMediaClient exist.
	 */
	private CastSession mCastSession;
	private RemoteMediaClient mRemoteMediaClient;
	/**
	 * Set by getPayableItemUrl and read by getContentType.
	 */
	private DistributionFormat distributionFormat = DistributionFormat.MP3;

	/**
	 * Local flag, not read back from the receiver: play and load calls set it, and pause and stop
	 * clear it. It decides whether the position getters return live or saved values.
	 */
	private boolean mIsPlaying = false;
	/**
	 * Milliseconds saved on pause, stop and teardown; playChromecast restarts from streamPosition.
	 */
	private long streamDuration = 0;
	private long streamPosition = 0;

	public ChromecastManager(Context context, ChromecastStateListener listener) {
		mContext = context;
		mListener = listener;
		mPreferencesHelper = new SharedPreferenceHelper(context);
		mStreamModel = MtgRadioApplication.getApplication().getStreamModel();

		// Only CONNECTED produces a broadcast; other states are just logged.
		mCastStateListener = new CastStateListener() {
			@Override
			public void onCastStateChanged(int state) {
				Log.d(TAG, "onCastStateChanged: " + state);
				if (state == CastState.CONNECTED) {
					Intent intent = new Intent("chromecast_connected");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
		};
		// If this fails, mCastContext stays null and the lifecycle methods return early, so no
		// session is picked up.
		try {
			mCastContext = CastContext.getSharedInstance(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the first call's context and listener are kept; arguments to later calls are ignored.
	 */
	public static ChromecastManager getInstance(Context context, ChromecastStateListener listener) {
		if (sInstance == null) {
			sInstance = new ChromecastManager(context, listener);
		}
		return sInstance;
	}

	/**
	 * Must be paired with onPauseFragment, which removes these same listener objects.
	 */
	public void onResumeFragment() {
		if (mCastContext == null) return;

		mCastContext.addCastStateListener(mCastStateListener);
		mCastContext.getSessionManager()
				.addSessionManagerListener(mSessionManagerListener, CastSession.class);
		// Adopts a session that is already running, such as one started while the listeners were
		// removed.
		if (mCastSession == null) {
			try {
				mCastSession = CastContext.getSharedInstance(mContext).getSessionManager().getCurrentCastSession();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onPauseFragment() {
		if (mCastContext == null) return;

		mCastContext.removeCastStateListener(mCastStateListener);
		mCastContext.getSessionManager()
				.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
	}

	public void pauseCasting() {
		Log.d(TAG, "Pause casting");
		if (mCastSession == null || mCastSession.getRemoteMediaClient() == null) return;
		mRemoteMediaClient = mCastSession.getRemoteMediaClient();
		// Saved before pausing so the paused point can be reported and resumed from.
		streamPosition = mRemoteMediaClient.getApproximateStreamPosition();
		streamDuration = mRemoteMediaClient.getStreamDuration();
		mRemoteMediaClient.pause();
		mIsPlaying = false;
	}

	/**
	 * Unlike stopCasting, this saves no position, so the next playChromecast starts from the last
	 * recorded streamPosition.
	 */
	public void stopChromecast() {
		Log.d(TAG, "Stop chromecast");
		if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
			mIsPlaying = false;

			mRemoteMediaClient = mCastSession.getRemoteMediaClient();
			mRemoteMediaClient.stop();
		}
	}

	public void playChromecast() {
		Log.d(TAG, "Play chromecast");
		if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
			Log.d(TAG, "Play chromecast Success");
			mRemoteMediaClient = mCastSession.getRemoteMediaClient();
			// Reloads rather than unpauses: after pauseCasting at 42000 ms, loading starts 42 s in
			// with autoplay.
			MediaLoadRequestData mediaLoadRequestData =
					new MediaLoadRequestData.Builder().setMediaInfo(createLoadUrlRequest())
							.setAutoplay(true).setCurrentTime(streamPosition).build();
			mRemoteMediaClient.load(mediaLoadRequestData);
			mIsPlaying = true;
		}
	}

	public void stopCasting() {
		Log.d(TAG, "Stop casting");
		if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
			mRemoteMediaClient = mCastSession.getRemoteMediaClient();
			streamPosition = mRemoteMediaClient.getApproximateStreamPosition();
			streamDuration = mRemoteMediaClient.getStreamDuration();
			mRemoteMediaClient.stop();
			mIsPlaying = false;
		}
	}


	/**
	 * Does not update streamPosition, so the saved snapshot stays as it was.
	 */
	public void loadCastingToAPosition(final long seekTime) {
		if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
			mRemoteMediaClient = mCastSession.getRemoteMediaClient();
			MediaLoadRequestData mediaLoadRequestData =
					new MediaLoadRequestData.Builder().setMediaInfo(createLoadUrlRequest())
							.setAutoplay(true).setCurrentTime(seekTime).build();
			mRemoteMediaClient.load(mediaLoadRequestData);
			mIsPlaying = true;
		}
	}

	/**
	 * Seeks within the loaded media without reloading it or changing the play flag.
	 */
	public void seekTo(final long seekTime) {
		if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
			mRemoteMediaClient = mCastSession.getRemoteMediaClient();
			mRemoteMediaClient.seek(seekTime);
		}
	}

	/**
	 * Uses the builder's default autoplay and start time but still marks playback as started.
	 */
	public void loadCasting() {
		if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
			mRemoteMediaClient = mCastSession.getRemoteMediaClient();
			MediaLoadRequestData mediaLoadRequestData =
					new MediaLoadRequestData.Builder().setMediaInfo(createLoadUrlRequest()).build();
			mRemoteMediaClient.load(mediaLoadRequestData);
			mIsPlaying = true;
		}
	}

	private MediaInfo createLoadUrlRequest() {
		String title = mStreamModel.getCurrentPlayableItem().getName();
		// Must run before getContentType, since it sets distributionFormat. It needs a current
		// item with a distribution for the current mode.
		String url = getPayableItemUrl();

		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
		movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
		movieMetadata.addImage(new WebImage(new Uri.Builder().encodedPath(getFullLogoUrl()).build()));

		// Always sent as a live stream, episodes included.
		return new MediaInfo.Builder(url).setContentType(getContentType())
				.setStreamType(MediaInfo.STREAM_TYPE_LIVE).setMetadata(movieMetadata).build();
	}

	/**
	 * True from onSessionStarting onward, before the session has fully started.
	 */
	public boolean hasApplicationStarted() {
		return mCastSession != null;
	}

	private class MySessionManagerListener implements SessionManagerListener<CastSession> {

		@Override
		public void onSessionEnded(CastSession session, int error) {
			// If teardown in onSessionEnding already cleared mCastSession, this check fails, but
			// the listener is still notified.
			if (session == mCastSession) {
				mCastSession = null;
			}
			mListener.onCastSessionEnded();
		}

		@Override
		public void onSessionResumed(CastSession session, boolean wasSuspended) {
			mCastSession = session;
			mListener.onCastSessionResumed();
		}

		@Override
		public void onSessionStarted(CastSession session, String sessionId) {
			mCastSession = session;
			mListener.onCastSessionStarted();
		}

		/**
		 * Stored early so a failed start still reaches teardown with this session.
		 */
		@Override
		public void onSessionStarting(CastSession session) {
			mCastSession = session;
		}

		/**
		 * Start failure, ending, resume failure and suspension all run teardown.
		 */
		@Override
		public void onSessionStartFailed(CastSession session, int error) {
			teardown();
		}

		@Override
		public void onSessionEnding(CastSession session) {
			teardown();
		}

		@Override
		public void onSessionResuming(CastSession session, String sessionId) {

		}

		@Override
		public void onSessionResumeFailed(CastSession session, int error) {
			teardown();
		}

		@Override
		public void onSessionSuspended(CastSession session, int reason) {
			teardown();
		}
	}

	private void teardown() {
		Log.d(TAG, "teardown");

		// The values are read before stopApplication clears the session, so the broadcast carries
		// them. Without a media client, nothing is saved or broadcast and the session is kept.
		if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
			streamDuration = mCastSession.getRemoteMediaClient().getStreamDuration();
			streamPosition = mCastSession.getRemoteMediaClient().getApproximateStreamPosition();
			Log.d(TAG, "Current position when teardown: " + streamPosition + " and duration " + streamDuration);

			stopApplication();
		}
	}

	//This is to manually stop the casting application
	public void stopApplication() {
		// Leaves the receiver's media alone: it drops the session, clears stored cast info and
		// broadcasts the last saved duration and position.
		mCastSession = null;

		mPreferencesHelper.clearCCInfo();

		Intent intent = new Intent("chromecast_disconnected");
		intent.putExtra("stream_duration", streamDuration);
		intent.putExtra("stream_position", streamPosition);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private String getPayableItemUrl() {
		Distribution distribution = getDistributionFromStream();
		String streamUrl = null;

		// Prefer the MP3 fallback stream when one is available
		if (distribution.getFallbackFormats().contains(DistributionFormat.MP3)) {
			distributionFormat = DistributionFormat.MP3;
			// Fallback URLs must match fallback formats by index: formats [AAC, MP3] with URLs [a,
			// b] pick b.
			streamUrl = distribution.getFallbackUrls()
					.get(distribution.getFallbackFormats().indexOf(DistributionFormat.MP3));
		} else {
			distributionFormat = distribution.getFormat();
			streamUrl = distribution.getUrl();
		}

		return streamUrl;
	}

	private String getContentType() {
		String mime = "";
		// Any other format gives an empty content type.
		switch (distributionFormat) {
			case MP3:
				mime = "audio/mp3";
				break;
			case AAC:
				mime = "audio/aac";
				break;
			case HLS:
				mime = "application/x-mpegurl";
				break;
		}

		return mime;
	}

	private Distribution getDistributionFromStream() {

		PlayableItem selectedPlayableItem = mStreamModel.getCurrentPlayableItem();
		PlayerMode playerMode = mStreamModel.getCurrStreamType();
		DistributionMap distributions = selectedPlayableItem.getDistributions();
		// Episode mode reads "Standard" and any other mode reads "Live". The first entry is used,
		// and null comes back when the map or the list is missing or empty.
		String formatStreamName = playerMode == PlayerMode.EPISODE ? "Standard" : "Live";
		if (distributions != null) {
			List<Distribution> formats = distributions.get(formatStreamName);
			if (formats != null && formats.size() > 0) {
				return formats.get(0);
			}
		}

		return null;
	}

	private String getFullLogoUrl() {
		String categoryLogo = mStreamModel.getCurrentPlayableItem().getCategoryLogo();

		// Radio stations use their fallback image and other items use the category logo, both in
		// the large size.
		String selectedImage = mStreamModel.getCurrentPlayableItem() instanceof RadioStation ? ((RadioStation) mStreamModel.getCurrentPlayableItem()).getFallbackImage() : categoryLogo;
		String logoUrl = ImageUrlHelper.getImageUrl(selectedImage, ImageUrlHelper.getLargeSize());

		return logoUrl;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public long getCurrentStreamPosition() {
		// Live from the receiver while flagged as playing (0 without a client), otherwise the last
		// saved snapshot.
		return this.isPlaying() ? (mRemoteMediaClient != null ? mRemoteMediaClient.getApproximateStreamPosition() : 0) : streamPosition;
	}

	public long getStreamDuration() {
		return this.isPlaying() ? (mRemoteMediaClient != null ? mRemoteMediaClient.getStreamDuration() : 0) : streamDuration;
	}

	/**
	 * Changes only the local flag, which switches both getters between live and saved values.
	 */
	public void setPlayState(boolean isPlaying) {
		mIsPlaying = isPlaying;
	}
}

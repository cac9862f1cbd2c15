/*
 * Plays a media URL through ExoPlayer and reports results to the playback listener held by the
 * base class. Each play call releases any previous player and builds a fresh one in initPlayer,
 * with a data source factory, an adaptive track selector, an event listener and speed and pitch
 * settings. When a container is set, initPlayer also attaches a new PlayerView to it. The URL's
 * inferred content type picks a DASH, SmoothStreaming, HLS or progressive source. Failures are
 * logged and passed to onPlayerError rather than thrown, and play and checkPlayer run their setup
 * under this instance's lock.
 */
package com.obleno.obfuscated.exoplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obleno.obfuscated.http.OblenoHttpDataSourceFactory;
import com.obleno.obfuscated.http.PlayerEventListener;
import com.obleno.obfuscated.player.AbstractPlayer;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.player.OblenoMediaPlayer;
import com.obleno.sdk.player.PlaybackParameters;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerRenderer extends AbstractPlayer {

	/**
	 * Static, so one bandwidth estimate is shared by every instance's track selection and data
	 * sources.
	 */
	public static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
	public PlayerView playerView;
	public boolean playWhenReady;
	public SimpleExoPlayer player;
	public DataSource.Factory dataSourceFactory;
	/**
	 * Replaced on every buildDataSourceFactory call, so it holds the HTTP factory from the most
	 * recent build.
	 */
	public OblenoHttpDataSourceFactory httpFactory;
	public DefaultTrackSelector trackSelector;
	public PlayerEventListener eventListener;
	/**
	 * When this is non-null during initPlayer, a new PlayerView is attached to it and replaces its
	 * children.
	 */
	public ViewGroup container;
	public boolean autoShow;
	public String url;
	public View.OnClickListener clickListener;
	/**
	 * Composed by buildDataSourceFactory when null or empty, then reused.
	 */
	public String userAgent;
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Read by initPlayer for speed and pitch, so it must be non-null there; the constructor sets
	 * the default.
	 */
	public PlaybackParameters playbackParameters;

	/**
	 * A timeout of -1 keeps the controls from hiding on their own. The -1 layout sizes are
	 * MATCH_PARENT, so the view fills its container. Clicks on the video surface go to
	 * clickListener.
	 */
	public final PlayerView createPlayerView(Context context) {
		PlayerView simpleExoPlayerView = new PlayerView(context);
		simpleExoPlayerView.setControllerShowTimeoutMs(-1);
		simpleExoPlayerView.setControllerAutoShow(this.autoShow);
		simpleExoPlayerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		simpleExoPlayerView.getVideoSurfaceView().setOnClickListener(this.clickListener);
		return simpleExoPlayerView;
	}

	/**
	 * Builds the player lazily under the instance lock, so two racing callers don't both create
	 * one. It does nothing when a player already exists.
	 */
	public final void checkPlayer() {
		synchronized(this) {
			if (this.player == null) {
				this.initPlayer();
			}

		}
	}

	/**
	 * Runs in this order: release the ExoPlayer and call onStopped only when one existed, detach
	 * the view from its parent, then drop the selector and event listener. The URL and the data
	 * source factories are kept.
	 */
	public void release() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
			this.playbackListener.onStopped();
		}

		if (this.playerView != null) {
			ViewGroup viewGroup = (ViewGroup)this.playerView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(this.playerView);
			}

			this.playerView = null;
		}

		this.trackSelector = null;
		this.eventListener = null;
	}

	/**
	 * Returns the position within the current period rather than the window, or -1 when there is
	 * no player. For example, a window position of 12000 ms with the period starting 2000 ms into
	 * the window gives 10000. An empty timeline returns the raw position.
	 */
	@Override
	public long getCurrentPosition() {
		if (this.player != null) {
			long position = this.player.getCurrentPosition();
			Timeline timeline = this.player.getCurrentTimeline();
			return !timeline.isEmpty() ? position - timeline.getPeriod(this.player.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs() : position;
		} else {
			return -1L;
		}
	}

	/**
	 * Makes a fresh PlayerView, bound to the current player, the group's only child. A missing
	 * ExoPlayer UI module shows up as NoClassDefFoundError and is logged as a developer error; any
	 * other failure is also only logged. playerView may already be set when a later step fails.
	 */
	public final void attachPlayerView(ViewGroup group) {

		try {
			this.playerView = this.createPlayerView(group.getContext());
			this.playerView.setPlayer(this.player);
			group.removeAllViews();
			group.addView(this.playerView);
		} catch (NoClassDefFoundError e) {
			Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "com.obleno.obfuscated.k0.a", TextUtils2.builderOf(" Error setting a PlayerView. Missing implementation 'com.google.android.exoplayer:exoplayer-ui' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
		} catch (Throwable e) {
			TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, TextUtils2.builderOf(" Error setting a PlayerView with reason: "), ": "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.k0.a");
		}

	}

	/**
	 * The order matters: the event listener needs the track selector, and the player needs both.
	 * Any failure is logged and reported through onPlayerError. If construction did not complete,
	 * player stays null and play then skips preparation.
	 */
	public final void initPlayer() {
		try {
			DefaultBandwidthMeter meter = bandwidthMeter;
			// Also sets httpFactory and, on first use, userAgent.
			this.dataSourceFactory = this.buildDataSourceFactory(meter);
			ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
			this.trackSelector = new DefaultTrackSelector(trackSelectionFactory);
			this.eventListener = new PlayerEventListener(this, this.trackSelector, this.playbackListener);
			this.player = new SimpleExoPlayer.Builder(this.context).setTrackSelector(this.trackSelector).setBandwidthMeter(meter).build();
			// The same listener receives both the player state callbacks and the analytics
			// callbacks.
			this.player.addListener(this.eventListener);
			this.player.addAnalyticsListener(this.eventListener);
			this.player.setPlaybackParameters(new com.google.android.exoplayer2.PlaybackParameters(this.playbackParameters.speed, this.playbackParameters.pitch));
			if (this.container != null) {
				this.attachPlayerView(this.container);
			}
		} catch (Throwable e) {
			Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.k0.a", TextUtils2.appendThrowableName(e, TextUtils2.builderOf(" Error initializing ExoPlayerRender. Exception: "), " : ").append(e.getLocalizedMessage()).toString());
			this.playbackListener.onPlayerError(new Exception(e));
		}

	}

	/**
	 * Each call starts from scratch. The URL and flag are stored first, then release and
	 * initPlayer run under the same lock that checkPlayer uses.
	 */
	public void play(String mediaUrl, boolean playWhenReady) {
		this.url = mediaUrl;
		this.playWhenReady = playWhenReady;
		synchronized(this) {
			this.release();
			this.initPlayer();
		}

		MediaSource mediaSource;
		if (this.player != null) {
			// Set before prepare, so playback starts on its own once it is ready whenever the flag
			// is true.
			this.player.setPlayWhenReady(this.playWhenReady);
			Uri uri = Uri.parse(mediaUrl);
			mediaSource = null;

			// no extension override is given, so the type is inferred from the URI
			int contentType = TextUtils.isEmpty(null) ? Util.inferContentType(uri) : Util.inferContentType("." + (String)null);

				// Branches on the inferred type; for example, a path ending in .m3u8 takes the HLS
				// branch and .mpd the DASH one. Case 3 and unknown values are logged as
				// unsupported and leave mediaSource null.
				switch(contentType) {
					case 0:
						try {
							// Chunks load through dataSourceFactory, while the manifest uses a
							// second factory built here, which also replaces httpFactory. A
							// missing DASH module shows up as NoClassDefFoundError.
							mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(this.dataSourceFactory), this.buildDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
						} catch (NoClassDefFoundError e) {
							Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "com.obleno.obfuscated.k0.a", TextUtils2.builderOf("Error playing dash. Missing implementation 'com.google.android.exoplayer:exoplayer-dash' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
						} catch (Throwable e) {
							TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, TextUtils2.builderOf(" Error playing dash with reason: "), ": "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.k0.a");
						}
						break;
					case 1:
						try {
							// Splits chunk and manifest factories the same way as DASH.
							mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(this.dataSourceFactory), this.buildDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
						} catch (NoClassDefFoundError e) {
							Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "com.obleno.obfuscated.k0.a", TextUtils2.builderOf("Error playing smoothstreaming. Missing implementation 'com.google.android.exoplayer:exoplayer-smoothstreaming' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
						} catch (Throwable e) {
							TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, TextUtils2.builderOf(" Error playing smoothstreaming with reason: "), ": "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.k0.a");
						}
						break;
					case 2:
						try {
							mediaSource = new HlsMediaSource.Factory(this.dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
						} catch (NoClassDefFoundError e) {
							Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "com.obleno.obfuscated.k0.a", TextUtils2.builderOf("Error playing hls. Missing implementation 'com.google.android.exoplayer:exoplayer-hls' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
						} catch (Throwable e) {
							TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, TextUtils2.builderOf(" Error playing hls with reason: "), ": "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.k0.a");
						}
						break;
					case 4:
						try {
							mediaSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
						} catch (Throwable e) {
							TextUtils2.logThrowable(e, TextUtils2.appendThrowableName(e, TextUtils2.builderOf(" Error playing media with reason: "), ": "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.k0.a");
						}
						break;
					case 3:
					default:
						Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.k0.a", "Unsupported type");
						break;
				}

				// Reached on an unsupported type or a failed source build; the player created
				// above stays unprepared.
				if (mediaSource == null) {
					this.playbackListener.onPlayerError(new Exception("Unable to create a media source for the given url"));
					return;
				}

				this.player.prepare((MediaSource)mediaSource);

		}

	}

	/**
	 * HTTP(S) requests go through the HTTP factory with the given meter, and
	 * DefaultDataSourceFactory handles local schemes such as file and asset itself. The user agent
	 * joins the player class name, fixed library tags, the Android release and
	 * package/versionName. For example, package a.b at version 1.0 ends with "a.b/1.0", or with
	 * "?" when the package lookup fails.
	 */
	public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter meter) {
		Context context = this.context;
		if (this.userAgent == null || this.userAgent.isEmpty()) {
			String playerName = OblenoMediaPlayer.class.getSimpleName();
			String appInfo = "?";
			try {
				String packageName = this.context.getPackageName();
				PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(packageName, 0);
				appInfo = packageInfo.packageName + "/" + packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// keeps "?" when the package info is unavailable
			}
			this.userAgent = playerName + "/6.11.12/ExoPlayerLib/2.9.6 (Linux;Android " + Build.VERSION.RELEASE + ") " + appInfo;
		}

		this.httpFactory = new OblenoHttpDataSourceFactory(this.userAgent, meter);
		return new DefaultDataSourceFactory(context, meter, this.httpFactory);
	}

	/**
	 * Sets the default playback parameters so initPlayer can read speed and pitch without a null
	 * check.
	 */
	public ExoPlayerRenderer(Context context, OblenoMediaPlayer.PlaybackListener listener) {
		super(context, listener);
		this.playbackParameters = PlaybackParameters.DEFAULT;
	}

	/**
	 * Returns null below API level 16 after logging a developer error, so callers must check the
	 * result.
	 */
	public static ExoPlayerRenderer create(Context context, OblenoMediaPlayer.PlaybackListener listener) {
		if (Build.VERSION.SDK_INT < 16) {
			Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "a", (new StringBuilder()).append(" API level ").append(16).append(" required to use ExoPlayerRender").toString());
			return null;
		} else {
			return new ExoPlayerRenderer(context, listener);
		}
	}
}

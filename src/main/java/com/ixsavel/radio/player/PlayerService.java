/*
 * Plays radio streams and on-demand episodes as a bound, foreground Android service, and hands
 * playback to a cast device when one is connected. A StreamList comes in through DataHolder
 * (onStartCommand, onPlayAction) or from the shared StreamModel. loadStreamData and the transport
 * methods (play, pause, resume, stop, next, previous) then drive a lazily built MtgExoplayer,
 * whose onStateChanged events move mCurrentState through CONNECTING, PLAYING and STOPPED. Each
 * move is copied into StreamModel and announced through local broadcasts, registered callbacks and
 * the foreground notification. Headset, bluetooth, network, audio-focus, sleep-timer, metadata and
 * cast receivers all lead into the same transport methods, so mCurrentState, mCurrentStream,
 * mPlayer and playerPosition are shared by every path. onCreate must run before anything else,
 * because it builds mPlayerHelper, mStreamModel and the receivers that the other methods
 * dereference.
 */
package com.ixsavel.radio.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obleno.sdk.OblenoSDK;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.database.EpisodeDbHelper;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.helpers.DataHolder;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.interfaces.ChromecastStateListener;
import com.ixsavel.radio.interfaces.PlayerServiceCallback;
import com.ixsavel.radio.managers.ChromecastManager;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.model.User;
import com.ixsavel.radio.receivers.BluetoothReceiver;
import com.ixsavel.radio.receivers.HeadsetStateReceiver;
import com.ixsavel.radio.receivers.NetworkStateReceiver;
import com.ixsavel.radio.receivers.PlayerServiceReceiver;
import com.ixsavel.radio.receivers.StreamDataChangedReceiver;
import com.ixsavel.radio.receivers.StreamUpdateReceiver;
import com.ixsavel.radio.services.AdService;
import com.ixsavel.radio.services.SleepModeService;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service to play streams. Clients (typically activities) bind to this service and register a
 * {@link PlayerServiceCallback} to receive the play/connecting/playhead events of the player.
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, NetworkStateReceiver.OnNetworkStateChangedListener,
        PlayerServiceReceiver.OnPlayerServiceActionListener, HeadsetStateReceiver.OnHeadsetStateChangedListener,
        BluetoothReceiver.OnBluetoothChangedListener, StreamDataChangedReceiver.OnStreamDataChangedListener, ChromecastStateListener, PlayerHelper.PlayerInteractionListener, MtgExoplayer.Listener {

    private static final String TAG = "PlayerService";
    private static final String NETWORK_TAG = "Network";
    /**
     * interval of the timeline refresh and delay of the AS analytics event
     */
    private static final long AS_TIME = 60_000;
    /**
     *
     * ask for listening time report at a regular interval of 3 mins
     */
    private static final long LISTENING_TIME_DELAY = 1000 * 60 * 3;
    /**
     * The same id is used by every startForeground call and by the cancel in destroyPlayerService,
     * so each update replaces one single notification.
     */
    private static final int notificationId = 1;
    /**
     * The duration to wait for (milliseconds) to reestablish a connection before giving up
     */
    private static final int RECONNECT_TIMEOUT = 100000;
    /**
     * Intent action listened to by mHeadsetPlayPauseReceiver; a broadcast with this action toggles
     * between playing and paused or stopped.
     */
    public static final String HEADSET_PLAY_PAUSE_TOGGLE = "PlayerService.HEADSET_PLAY_PAUSE_TOGGLE";
    /**
     * Returned from onBind; clients call PlayerBinder.getService to reach this instance and call
     * its public methods directly.
     */
    private final IBinder mPlayerBinder = new PlayerBinder();
    /**
     * Created on the thread that constructs the service; it drives the repeating listening-time
     * report, and stop() uses it to set mHasStationStartWaitPassed on a later message.
     */
    private final Handler mListeningTimeHandler = new Handler();
    private final Handler mASHandler = new Handler();
    /**
     * Callbacks of bound clients; duplicates are rejected in registerCallback, and only the first
     * entry is asked about full-screen video ads.
     */
    private final ArrayList<PlayerServiceCallback> mPlayerServiceCallbacks = new ArrayList<>();
    /**
     * Central player state, starting at IDLE; most transitions are also pushed into mStreamModel
     * so other components see the same state.
     */
    private PlayerHelper.State mCurrentState = PlayerHelper.State.IDLE;
    /**
     * Null whenever the player has been released and dropped; preparePlayer recreates it on demand
     * and registers this service as its listener.
     */
    private MtgExoplayer mPlayer;
    /**
     * Set from the one-shot DataHolder flag in onStartCommand. When false, loadStreamData selects
     * the item without playing it, and a ready event stops playback once and turns this back on.
     */
    private boolean mAutoPlay = true;
    /**
     * Resume position in milliseconds for on-demand items. It is seeded from the item's played
     * time, updated on pause, stop, seek and cast disconnect, applied by preparePlayer, and reset
     * to 0 when an episode ends.
     */
    private long playerPosition = 0;
    /**
     * Partial wake lock created once in play() and acquired only when not already held; pause,
     * stop and destroy release it.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * True from onCreate until destroyPlayerService; it gates the notification refresh after an
     * item ends.
     */
    private boolean mIsRunning;
    /**
     * The streams that can be played, with the focused one
     */
    private StreamList mStreamList;
    /**
     * Remembers whether the player was PLAYING when audio focus was lost, so that regaining focus
     * restarts only playback the loss interrupted.
     */
    private boolean mStoppedDueToLossOfAudioFocus;
    /**
     * Set by onError once no fallback URL is left and cleared on connecting or playing. While set,
     * end-of-item progress saving is skipped and destroy leaves the error notification visible.
     */
    private boolean mErrorOccurred;
    /**
     * A Chromecast session is connected and plays the current stream
     */
    private boolean chromecastIsConnected;
    //google cast
    private ChromecastManager mChromecastManager;
    /**
     * Receivers built in onCreate with this service as their listener and registered in
     * registerReceivers; their events arrive in the On*Changed and onPlaybackAction overrides.
     */
    private NetworkStateReceiver mNetworkStateReceiver;
    private PlayerServiceReceiver mPlayerServiceReceiver;
    private StreamDataChangedReceiver mStreamDataChangedReceiver;
    /**
     * Set to true only asynchronously from stop(), and reset to false by playStreamItem and play.
     */
    private boolean mHasStationStartWaitPassed = false;
    /**
     * Stream currently loaded. It is set in play(), cleared by quit(), and its type decides
     * between stopping (live) and pausing (on-demand).
     */
    private Stream mCurrentStream;
    private NotificationManager mNotificationManager;
    /**
     * Network snapshot taken in onCreate and refreshed on every connectivity broadcast; the stored
     * type is compared to detect a switch between networks.
     */
    private boolean mHasNetwork;
    private int mCurrentNetworkType;
    /**
     * True from a detected loss or switch of network until either reconnect() runs or the 100 s
     * timeout gives up.
     */
    private boolean mIsRetrying;
    private AudioManager mAudioManager;
    /**
     * Holds only the pending reconnect timeout, so removeCallbacksAndMessages(null) on it cancels
     * that timeout alone.
     */
    private Handler mTimeoutHandler = new Handler();
    private AnalyticsManager analyticsManager;
    /**
     * Holds only the 5-second readiness check posted while the player buffers.
     */
    private Handler mReconnect = new Handler();
    private ConnectivityManager mConnectivityManager;
    private final HeadsetStateReceiver mPlugReceiver = new HeadsetStateReceiver(this);
    private final BluetoothReceiver mBluetoothReceiver = new BluetoothReceiver(this);
    private MediaSessionCompat mediaSession;
    private StreamModel mStreamModel;
    private EpisodeDbHelper mEpisodeDbHelper;
    /**
     * Background Timer that refreshes the timeline and station list while a live stream is cast;
     * null when not running.
     */
    private Timer refreshTimelineTimer;
    private PlayerHelper mPlayerHelper;
    private Intent sleepModeServiceIntent;
    private SharedPreferenceHelper mPreferencesHelper;
    private Intent adIntent;

    /**
     * Repeats every LISTENING_TIME_DELAY (3 minutes) for as long as the service lives, first
     * posted from onCreate; the event is sent only for ticks that find the player PLAYING.
     */
    private final Runnable mListeningRunnable = new Runnable() {
        @Override
        public void run() {
            if (analyticsManager != null) {
                Log.d(TAG, "Analytics listening time running");
                if (mCurrentState == PlayerHelper.State.PLAYING) {
                    analyticsManager.sendListeningTimeEvent();
                }
                mListeningTimeHandler.postDelayed(this, LISTENING_TIME_DELAY);
            }
        }
    };
    /**
     * One-shot task scheduled AS_TIME (60 s) after each play() call; the AS event is sent only if
     * playback is still PLAYING when it fires.
     */
    private final Runnable mASRunnable = new Runnable() {

        @Override
        public void run() {
            if (analyticsManager != null) {
                Log.d(TAG, "Analytics AS running");
                if (mCurrentState == PlayerHelper.State.PLAYING) {
                    analyticsManager.sendASEvent();
                }
                // Drops any other queued copy so the event fires at most once per scheduling.
                mASHandler.removeCallbacks(mASRunnable);

            }
        }
    };
    /**
     * Toggles playback for HEADSET_PLAY_PAUSE_TOGGLE broadcasts, unless the first registered
     * client is showing a full-screen video ad.
     */
    private final BroadcastReceiver mHeadsetPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isFullScreenVideoPlaying = false;
            // With no registered client the ad check is skipped and the toggle always proceeds.
            if (mPlayerServiceCallbacks.size() > 0) {
                PlayerServiceCallback callback = mPlayerServiceCallbacks.get(0);
                isFullScreenVideoPlaying = callback.isDisplayingVideoAd();
            }

            if (!isFullScreenVideoPlaying) {
                //if already playing
                if (mCurrentState == PlayerHelper.State.PLAYING && mCurrentStream != null) {
                    // Live streams are stopped and their player released; on-demand items are
                    // paused so their position is kept for the resume.
                    if (mCurrentStream.getType() == Stream.Type.LIVE) {
                        stop(false);
                    } else {
                        pause();
                    }
                } else {
                    // Any other state, or no current stream, replays the focused item through
                    // resume().
                    resume();
                }
            }
        }
    };

    /**
     * Runs on the Timer's own thread, first immediately (delay 0) and then every 60 s; an existing
     * timer is cancelled first, so only one runs at a time.
     */
    private void startUpdateTimelineTimer() {
        if (refreshTimelineTimer != null) {
            stopUpdateTimelineTimer();
        }
        refreshTimelineTimer = new Timer();
        refreshTimelineTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Clears the shown social content and then fetches the station list again.
                notifyTimeline(null);
                updateStationList();
            }
        }, 0, AS_TIME);
    }

    private void stopUpdateTimelineTimer() {
        if (refreshTimelineTimer != null) {
            refreshTimelineTimer.cancel();
            refreshTimelineTimer = null;
        }
    }

    private boolean isTitleValid(String stri) {
        return stri != null && !stri.isEmpty();
    }

    /**
     * Maps transport actions from PlayerServiceReceiver (notification or media buttons) onto the
     * service methods; ACTION_QUIT ends the whole process.
     */
    @Override
    public void onPlaybackAction(PlayerServiceReceiver.PlayerServiceAction action) {
        Log.d(TAG, "onPlaybackAction, action is: " + action);
        switch (action) {
            case ACTION_QUIT:
                quit();
                break;
            case ACTION_STOP:
                stop(false);
                break;
            case ACTION_PAUSE:
                pause();
                break;
            case ACTION_RESUME:
                resume();
                break;
            case ACTION_NEXT:
                next();
                break;
            case ACTION_PREVIOUS:
                previous();
                break;
            default:
                Log.e(TAG, "onPlaybackAction: incorrect state received!");
        }
    }

    @Override
    public void onSeekToAction(int millis) {
        // Negative positions are ignored; 0 is a valid seek to the start.
        if(millis>-1) {
            seekAction(millis);
        }
    }

    @Override
    public void onSeekByAction(int millis) {
        // Seeks relative to the cast position when casting, otherwise to the local player
        // position; a result at or below 0 seeks to 0. Example: position 3000 and millis -5000
        // gives -2000, so it seeks to 0; position 10000 and millis +30000 seeks to 40000.
        int newPosition = 0;
        if (chromecastIsConnected) {
            // The sum is computed as a long and only then narrowed to int.
            if (mChromecastManager.getCurrentStreamPosition() + (long) millis > 0) {
                newPosition = (int) (mChromecastManager.getCurrentStreamPosition() + (long) millis);
            }
        } else if (mPlayer != null && mPlayer.getCurrentPosition() + millis > 0) {
            newPosition = (int) (mPlayer.getCurrentPosition() + (long) millis);
        }
        seekAction(newPosition);
    }

    @Override
    public void onStartSleepMode(int time) {
        sleepModeServiceIntent = new Intent(this, SleepModeService.class);
        sleepModeServiceIntent.putExtra("time", time);
        startService(sleepModeServiceIntent);
        getApplicationContext().registerReceiver(onBroadcastSleepCountdown, new IntentFilter("broadcast_sleep_countdown"));
    }

    @Override
    public void onStopSleepMode(Intent intent) {
        // When the extra is missing, stop_stream defaults to false, so the timer ends but playback
        // continues.
        boolean stopStream = intent.getBooleanExtra("stop_stream", false);
        stopCountdownService(stopStream);
    }

    @Override
    public void onPlayAction(Intent intent) {
        // Reloads the StreamList stored in DataHolder; it plays only if mAutoPlay is set.
        Log.d(TAG, "On play action");
        getStreamDataFromIntent();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mPlayerBinder;
    }

    /**
     * Registers a class (typically an Activity) that are visible (i.e. still running) and should
     * thus receive events from the service.
     *
     * @param callback the callback
     */
    public void registerCallback(PlayerServiceCallback callback) {

        // A repeated registration is ignored, so startForeground runs only for a new callback,
        // while the current state is broadcast every time.
        if (!mPlayerServiceCallbacks.contains(callback)) {
            mPlayerServiceCallbacks.add(callback);
            // Needs mPlayerHelper, so this must not be called before onCreate has run.
            startForeground(notificationId, mPlayerHelper.createNotification(mStreamList, null));
        }
        broadcastStreamState();
    }

    /**
     * Asynchronous call to get social posts
     *
     * @param title Nullable
     */
    private void fetchTimelineData(String title) {
        // Asks the station service for social posts that match the current item and the encoded
        // song title; only the first post is shown.
        StreamControlStationsServiceImpl serviceWithRequests = MtgRadioApplication
                .getApplication()
                .getStationService();

        try {
            serviceWithRequests.getSocialTimeLineBySongTitle(mStreamModel.getCurrentItemId(), title, socialPosts -> {
                // The result is shown only while playing or while the activity is open, for live
                // mode and a non-empty list; every other case clears the timeline.
                if (mCurrentState == PlayerHelper.State.PLAYING || isActivityOpen()) {
                    if (socialPosts.isEmpty() || mStreamModel == null || !isLive()) {
                        notifyTimeline(null);
                    } else {
                        SocialContent content = socialPosts.get(0);
                        notifyTimeline(content);
                    }
                } else {
                    notifyTimeline(null);
                }
            }, errorListener, TAG);
        } catch (ServiceException e) {
            // A ServiceException is only logged, and the timeline stays as it was.
            e.printStackTrace();
        }
    }

    private void notifyTimeline(SocialContent socialTimeline) {
        // The content, possibly null, travels through DataHolder under "content" rather than in
        // the intent, so receivers must read it from there after this broadcast.
        Intent mIntent = new Intent("INTENT_ACTION_DATA_RECEIVED");
        DataHolder.getInstance().save("content", socialTimeline);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);

        // Every timeline change also rebuilds the notification.
        updateNotificationPlayer();
    }

    /**
     * Unregister a previously registered callback. If the player is stopped or idle the service
     * is stopped, otherwise the notification is updated.
     *
     * @param callback the callback
     */
    public void unRegisterCallback(PlayerServiceCallback callback) {
        // Whether the service stops depends only on the player state, not on whether other
        // callbacks are still registered.
        if (mPlayerServiceCallbacks.contains(callback)) {
            mPlayerServiceCallbacks.remove(callback);
        }
        if (mCurrentState == PlayerHelper.State.STOPPED || mCurrentState == PlayerHelper.State.IDLE) {
            stopSelf();
        } else {
            updateNotificationPlayer();
        }
    }

    @Override
    public void onStateChanged(final boolean playWhenReady, int playbackState) {
        // Translates player states 1 to 4 into service states; any other value is treated as an
        // error and goes through the fallback URL logic.
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
        // playback states: 1 idle, 2 buffering, 3 ready, 4 ended
        switch (playbackState) {
            case 2:
                stateString = stateString + "buffering";
                // CONNECTING is set here and again inside onConnecting, which also notifies
                // clients.
                mCurrentState = PlayerHelper.State.CONNECTING;
                onConnecting();
                if (mReconnect != null) {
                    // Clears earlier readiness checks, because removeCallbacksAndMessages(null)
                    // removes everything on this handler; only the newest buffering event's check
                    // stays pending.
                    mReconnect.removeCallbacksAndMessages(null);
                }
                // If no ready event cancels it within 5000 ms, handlePlayerReadyState runs with
                // the playWhenReady captured here, so playback is reported as started, or stopped,
                // while the player is still buffering.
                mReconnect.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // check if player did not go in to ready state about 5 seconds
                        handlePlayerReadyState(playWhenReady);
                    }
                }, 5000);
                break;
            case 4:
                stateString = stateString + "ended";
                // End of media: progress is saved and ON_PLAY_NEXT is broadcast, but this class
                // does not advance the item itself.
                onPlayNext();
                break;
            case 1:
                stateString = stateString + "idle";
                // Idle only changes the local state; nothing is broadcast and the model is not
                // updated.
                mCurrentState = PlayerHelper.State.IDLE;
                break;
            case 3:
                stateString = stateString + "ready";
                if (mReconnect != null) {
                    // Cancels the pending 5-second check, so handlePlayerReadyState runs once per
                    // buffering phase.
                    mReconnect.removeCallbacksAndMessages(null);
                }
                handlePlayerReadyState(playWhenReady);
                break;
            default:
                stateString = stateString + "unknown";
                onError();
                break;
        }
        Log.d(TAG, "Current state " + mCurrentState + " Text: " + stateString);
    }

    private void handlePlayerReadyState(boolean playWhenReady) {
        // Plays when the player wants to play and auto-play is on; otherwise stops once and turns
        // auto-play back on, so the next ready event plays normally.
        if (playWhenReady && mAutoPlay) {
            onPlay();
        } else {
            mAutoPlay = true;
            stop(false);
        }
    }

    private void onConnecting() {
        Log.d(TAG, "Player on connecting");
        mCurrentState = PlayerHelper.State.CONNECTING;
        // Mirrors the state into StreamModel and clears any earlier error before clients are told.
        mStreamModel.setCurrentState(mCurrentState);
        mErrorOccurred = false;
        updateNotificationPlayer();
        Intent intent = new Intent("PlayerService.ON_CONNECTING");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        for (PlayerServiceCallback callback : mPlayerServiceCallbacks) {
            callback.onConnecting();
        }
    }

    private void onPlay() {
        Log.d(TAG, "Player on play");
        // While casting, the local PLAYING state and its broadcasts are skipped so the casting
        // state is not overwritten.
        if (!chromecastIsConnected) {
            mCurrentState = PlayerHelper.State.PLAYING;
            mStreamModel.setCurrentState(mCurrentState);
            mErrorOccurred = false;
            updateNotificationPlayer();
            Intent intent = new Intent("PlayerService.ON_PLAY");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            for (PlayerServiceCallback callback : mPlayerServiceCallbacks) {
                callback.onPlay();
            }
            broadcastStreamState();
        }
        // Removes every pending playhead post before starting a new loop, so only one 1-second
        // playhead loop ever runs.
        playheadHandler.removeCallbacks(mRunnable);
        playheadHandler.removeCallbacksAndMessages(null);
        playheadHandler.postDelayed(mRunnable, 1000);
    }

    private void onPlayNext() {
        Log.d(TAG, "Player on play next");
        // Set before anything else so StreamModel sees STOPPED even when an earlier error skips
        // the rest.
        mCurrentState = PlayerHelper.State.STOPPED;
        mStreamModel.setCurrentState(mCurrentState);
        if (!mErrorOccurred) {
            if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE) {
                // At the end of an episode the position is normally at least 95 % of the duration,
                // so updateEpisodeDatabase stores -1 to mark it as finished.
                updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
                // Resets the resume point so the next prepared item starts at 0.
                playerPosition = 0;
            }
            Intent intent = new Intent("PlayerService.ON_PLAY_NEXT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            if (mIsRunning) {
                updateNotificationPlayer();
            }
        }
        // Stops the playhead loop because the media has ended.
        playheadHandler.removeCallbacks(mRunnable);
        playheadHandler.removeCallbacksAndMessages(null);
    }

    private void onError() {
        Log.d(TAG, "Player on error");
        // Drops any pending readiness check so it cannot report play after the error.
        mReconnect.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            try {
                mPlayer.release();
                mPlayer = null;
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
        // nextFallback moves the stream to its next URL while one is left; the retry reuses the
        // full play() path.
        if (mCurrentStream != null && mCurrentStream.nextFallback()) {
            Log.d(TAG, "Trying the fallback URL " + mCurrentStream.getUrl());
            // STOPPED makes play() take its rebuild branch; in CONNECTING it would only swap
            // mCurrentStream and never start a player.
            mCurrentState = PlayerHelper.State.STOPPED;
            play(mCurrentStream);
            return;
        }

        // Reached only when no fallback URL is left: the error flag keeps this notification
        // visible when the service is destroyed.
        mErrorOccurred = true;
        mCurrentState = PlayerHelper.State.STOPPED;
        mStreamModel.setCurrentState(mCurrentState);
        Intent intent = new Intent("PlayerService.ON_ERROR");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        playheadHandler.removeCallbacks(mRunnable);
        playheadHandler.removeCallbacksAndMessages(null);
        // The error notification replaces the player notification through startForeground.
        showNotificationIfNoClients(mPlayerHelper.createErrorNotification(mStreamList));
    }

    private void preparePlayer(Stream stream, boolean playWhenReady) {
        // The player is created lazily, and this service registers as its listener once per
        // instance.
        if (mPlayer == null) {
            mPlayer = new MtgExoplayer(this);
            mPlayer.addListener(this);
        }
        // playWhenReady stays false during prepare and the initial seek, so on-demand items start
        // at playerPosition instead of briefly playing from 0.
        mPlayer.setPlayWhenReady(false);
        mPlayer.prepare(this, Uri.parse(stream.getUrl()), stream.getFormat());
        // The type check reads mCurrentStream; the only caller passes mCurrentStream as the
        // stream.
        if (mCurrentStream.getType() == Stream.Type.ON_DEMAND) {
            mPlayer.seekTo(playerPosition);
        }
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void onBluetoothStateChanged(BluetoothReceiver.OnBluetoothChangedListener.BluetoothState state) {
        // Disconnecting bluetooth follows the same rule as unplugging a headset: live streams stop
        // and on-demand items pause, only while PLAYING.
        switch (state) {
            case DISCONNECTED:
                if (mCurrentState == PlayerHelper.State.PLAYING) {
                    if (mCurrentStream != null && mCurrentStream.getType() == Stream.Type.LIVE) {
                        stop(false);
                    } else {
                        pause();
                    }
                }
                break;
        }
    }

    @Override
    public void onCCPlayNext() {
        mCurrentState = PlayerHelper.State.STOPPED;
        mStreamModel.setCurrentState(mCurrentState);
        if (!mErrorOccurred) {
            if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE && mChromecastManager != null) {
                updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mChromecastManager.getCurrentStreamPosition(), mChromecastManager.getStreamDuration());
                playerPosition = 0;
            }
            if (mIsRunning) {
                updateNotificationPlayer();
            }
        }
        playheadHandler.removeCallbacks(mRunnable);
        playheadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCastSessionStarted() {
    }

    @Override
    public void onCastSessionResumed() {
    }

    @Override
    public void onPlayerImageLoaded(Notification notification) {
        showNotificationIfNoClients(notification);
    }

    /**
     * Posts the notification through startForeground whether or not clients are registered, which
     * also keeps the service in the foreground.
     */
    private void showNotificationIfNoClients(Notification notification) {
        startForeground(notificationId, notification);
    }

    @Override
    public void onCastSessionEnded() {
    }

    @Override
    public void onCreate() {
        // The order matters: analytics, preferences, audio manager, cast manager, helper and model
        // must exist before the notification and the receivers use them.
        super.onCreate();
        analyticsManager = AnalyticsManager.getInstance(this);
        mPreferencesHelper = new SharedPreferenceHelper(MtgRadioApplication.getApplication());
        mIsRunning = true;
        // The first listening-time tick comes 3 minutes after creation.
        mListeningTimeHandler.postDelayed(mListeningRunnable, LISTENING_TIME_DELAY);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mChromecastManager = ChromecastManager.getInstance(this, this);
        // PlayerHelper takes mAudioManager, so the audio manager is fetched first.
        mPlayerHelper = new PlayerHelper(this, this, mAudioManager, this.getPackageName());
        mEpisodeDbHelper = MtgRadioApplication.getApplication().getDatabase();
        mStreamModel = MtgRadioApplication.getApplication().getStreamModel();
        // Publishes the initial IDLE state to the shared model.
        mStreamModel.setCurrentState(mCurrentState);
        // Notification channels exist only from Android O; createChannel also sets
        // mNotificationManager, so both branches leave it non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        } else {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        mPlayerServiceReceiver = new PlayerServiceReceiver(this);
        mStreamDataChangedReceiver = new StreamDataChangedReceiver(this);
        mPlayerHelper.grabMediaButtons(true);
        startAdService();
        mConnectivityManager = (ConnectivityManager)
                MtgRadioApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, mHasNetwork stays false and the type keeps the int default of 0.
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            mHasNetwork = activeNetwork.isConnectedOrConnecting();
            mCurrentNetworkType = activeNetwork.getType();
        }

        configureVolumeProvider();
        registerReceivers();

        Intent intent = new Intent("PlayerService.ON_CREATED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        // Rebuilds the stream list from the model when items are already known, so the first
        // notification shows the current item.
        if (mStreamList == null && mStreamModel.hasPlayableItems()) {
            mStreamList = mPlayerHelper.buildStreamList(mStreamModel.getCurrStreamType(),
                    mStreamModel.getCurrentItemIndex());
        }
        // On Android O and later a service started with startForegroundService must call
        // startForeground promptly, so it is called here before any playback starts.
        startForeground(notificationId, mPlayerHelper.createNotification(mStreamList, null));
        // If a cast session is already playing when the service is created, the service adopts
        // CASTING_PLAYING so play() takes its cast branch.
        if (mChromecastManager.isPlaying() && mChromecastManager.hasApplicationStarted()) {
            chromecastIsConnected = true;
            mCurrentState = PlayerHelper.State.CASTING_PLAYING;
        }
    }

    private void startAdService() {
        // From Android O the ad service is started as a foreground service through ContextCompat;
        // older versions use a plain startService.
        adIntent = new Intent(this, AdService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(MtgRadioApplication.getAppContext(), adIntent);
        } else {
            MtgRadioApplication.getAppContext().startService(adIntent);
        }
    }

    private void registerReceivers() {
        // The cast and metadata receivers use LocalBroadcastManager, so they only get broadcasts
        // sent inside this process. The sleep receiver is on the application context and the
        // headset toggle on the service context; unregisterReceivers must use the same contexts.
        final MtgRadioApplication mtgRadioApplication = MtgRadioApplication.getApplication();
        mNetworkStateReceiver.doRegister(mtgRadioApplication);
        mPlayerServiceReceiver.doRegister(mtgRadioApplication);
        mStreamDataChangedReceiver.doRegister(mtgRadioApplication);
        mPlugReceiver.doRegister(mtgRadioApplication);
        mBluetoothReceiver.doRegister(mtgRadioApplication);
        LocalBroadcastManager.getInstance(this).registerReceiver(onChromecastJoined, new IntentFilter("chromecast_joined"));
        LocalBroadcastManager.getInstance(this).registerReceiver(onChromecastConnected, new IntentFilter("chromecast_connected"));
        LocalBroadcastManager.getInstance(this).registerReceiver(onChromecastDisconnected, new IntentFilter("chromecast_disconnected"));
        LocalBroadcastManager.getInstance(this).registerReceiver(onMetadataUpdated, new IntentFilter("on_metadata_updated"));
        getApplicationContext().registerReceiver(onBroadcastSleepCountdown, new IntentFilter("broadcast_sleep_countdown"));
        registerReceiver(mHeadsetPlayPauseReceiver, new IntentFilter(HEADSET_PLAY_PAUSE_TOGGLE));
    }

    private void unregisterReceivers() {
        final MtgRadioApplication mtgRadioApplication = MtgRadioApplication.getApplication();
        // All calls share one try, so an IllegalArgumentException, thrown for a receiver that is
        // not registered, ends the sequence at that call and is only logged.
        try {
            mNetworkStateReceiver.doUnregister(mtgRadioApplication);
            mPlayerServiceReceiver.doUnregister(mtgRadioApplication);
            mStreamDataChangedReceiver.doUnregister(mtgRadioApplication);
            mPlugReceiver.doUnregister(mtgRadioApplication);
            mBluetoothReceiver.doUnregister(mtgRadioApplication);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onChromecastJoined);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onChromecastConnected);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onChromecastDisconnected);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(onMetadataUpdated);
            getApplicationContext().unregisterReceiver(onBroadcastSleepCountdown);
            unregisterReceiver(mHeadsetPlayPauseReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    private void handleCountdown(Intent intent) {
        // A missing extra counts as 0; at zero or below, sleep mode ends and playback stops with a
        // fade.
        int time = intent.getIntExtra("time", 0);
        if (time <= 0) {
            stopCountdownService(true);
        }
    }

    private void configureVolumeProvider() {
        // Creates an active media session that claims media buttons and transport controls. Its
        // playback state is set once to playing at position 0 and speed 0.
        mediaSession = new MediaSessionCompat(this, PlayerService.class.getName());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).build());
        // the active session gets the media keys: hand them to the media button receiver
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Media key events are forwarded to MediaButtonReceiver, and returning true marks
                // them as handled.
                new MediaButtonReceiver().onReceive(PlayerService.this, mediaButtonEvent);
                return true;
            }
        });
        mediaSession.setActive(true);
    }

    private void stopCountdownService(boolean stopStream) {
        // The receiver may already be unregistered, so the IllegalArgumentException is swallowed
        // and the method goes on.
        try {
            getApplicationContext().unregisterReceiver(onBroadcastSleepCountdown);
        } catch (IllegalArgumentException e) {

        }

        if (sleepModeServiceIntent != null) {
            stopService(sleepModeServiceIntent);
        }

        // stop(true) fades the stream out instead of cutting it.
        if (stopStream)
            stop(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "On start command");
        // startForeground is repeated on every start command, which also covers starts through
        // startForegroundService.
        startForeground(notificationId, mPlayerHelper.createNotification(mStreamList, null));
        // Reads the one-shot auto-play flag before the stream data is loaded, because
        // loadStreamData checks mAutoPlay.
        mAutoPlay = shouldAutoPlay();
        getStreamDataFromIntent();
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Player service destroyed");
        destroyPlayerService();
        super.onDestroy();
    }

    private void destroyPlayerService() {
        // Cleared first so that end-of-item handlers running during teardown skip their
        // notification refresh.
        mIsRunning = false;
        mPlayerHelper.grabMediaButtons(false);
        mListeningTimeHandler.removeCallbacks(mListeningRunnable);
        mASHandler.removeCallbacks(mListeningRunnable);
        getApplication();
        // The player is released here only while connecting or playing; quit() below releases it
        // in any other state.
        if (mPlayer != null && (mCurrentState == PlayerHelper.State.CONNECTING || mCurrentState == PlayerHelper.State.PLAYING)) {
            mPlayer.release();
            mPlayer = null;
        }
        // After an error the error notification is kept visible; otherwise the player notification
        // is removed.
        if (!mErrorOccurred) {
            mNotificationManager.cancel(notificationId);
        }
        mAudioManager.abandonAudioFocus(this);
        unregisterReceivers();
        stopService(new Intent(this, AdService.class));
        // quit() saves episode progress, releases the player, stops the cast application, abandons
        // focus, leaves the foreground and ends the process.
        quit();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }

        Intent intent = new Intent("PlayerService.ON_DESTROYED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void getStreamDataFromIntent() {
        // The data comes from DataHolder under the class-qualified key, not from an intent; when
        // nothing is stored, nothing happens.
        StreamList streamList = (StreamList) DataHolder.getInstance().retrieve("com.ixsavel.radio.player.StreamData");
        if (streamList != null) {
            loadStreamData(streamList);
        }
    }

    private void loadStreamData(StreamList streamList) {
        // Focus is requested on every load. The list is stored even when focus is refused, but
        // playback starts only when focus is granted.
        int focusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (streamList != null) {
            mStreamList = streamList;
            if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Stream currentStream = streamList.getStream(streamList.getFocusStream());
                // A missing focused stream gives id -1 in the model.
                long id = currentStream != null ? currentStream.getId() : -1;
                mStreamModel.setCurrentItemId(id);
                if (currentStream.getType() == Stream.Type.ON_DEMAND && mStreamModel.getCurrentPlayableItem() != null) {
                    long playedTime = ((ProgramItem) mStreamModel.getCurrentPlayableItem()).getPlayedTime();
                    // A played time of 0 or below, for example -1 for a finished episode, restarts
                    // at 0; 125000 resumes at 125 s.
                    playerPosition = playedTime <= 0 ? 0 : playedTime;
                }
                if (mAutoPlay) {
                    play(currentStream);
                }
            }
        }
    }

    /**
     * Called by bound clients to play an item by index; it sets the list focus before reading the
     * stream at that index.
     */
    public void playStreamItem(int focusStream) {
        mHasStationStartWaitPassed = false;
        int focusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (mStreamList != null) {
                // save current list position
                mStreamList.setFocusStream(focusStream);

                // Progress is saved only when a local player exists and playback is running; it is
                // stored under the model's previous item id.
                if (mPlayer != null && (mCurrentState == PlayerHelper.State.PLAYING || mCurrentState == PlayerHelper.State.CASTING_PLAYING)) {
                    // Save ondemand program progress
                    if (mCurrentStream.getType() == Stream.Type.ON_DEMAND) {
                        updateEpisodeDatabase(mStreamModel.getPreviousItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
                    }
                }
                Stream newItem = mStreamList.getStream(focusStream);
                if (newItem.getType() == Stream.Type.ON_DEMAND) {
                    // The resume position comes from the model's current playable item, so the
                    // model must already point at the new item.
                    long playedTime = ((ProgramItem) mStreamModel.getCurrentPlayableItem()).getPlayedTime();
                    playerPosition = playedTime <= 0 ? 0 : playedTime;
                }
                play(newItem);
            } else {
                Log.d(TAG, "playStreamItem: mStreamList is null!");
            }
        }
    }

    private void reconnect() {
        // After the network comes back, an episode is paused to keep its position, while a live
        // stream's player is released outright.
        if (mPlayer != null && mCurrentStream != null) {
            if (isEpisode()) {
                pause();
            } else {
                try {
                    mPlayer.release();
                    mPlayer = null;
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (mStreamList != null) {
            // Episodes resume where they paused; live streams restart from the model's current
            // index.
            if (mCurrentStream != null && isEpisode()) {
                Log.d(NETWORK_TAG, "resuming playback");
                resume();
            } else {
                Log.d(NETWORK_TAG, "play stream");
                Stream stream = mStreamList.getStream(mStreamModel.getCurrentItemIndex());
                play(stream);
            }
        }
    }

    private void broadcastStreamState() {
        // Sends the current item and whether it is PLAYING; CASTING_PLAYING is reported as not
        // playing.
        if (mStreamList != null) {
            StreamUpdateReceiver
                    .sendBroadCast(getApplicationContext(),
                            mStreamModel.getCurrentPlayableItem(),
                            mCurrentState == PlayerHelper.State.PLAYING);
        }
    }

    private void pause() {
        // Only on-demand items with a local player pause for real. Live streams and missing
        // players just update the control state and broadcast.
        if (mCurrentStream != null && isEpisode() && mPlayer != null) {
            if (mCurrentState == PlayerHelper.State.PLAYING) {
                // The player is released rather than paused, so resume() must prepare again and
                // seek to this stored position.
                playerPosition = mPlayer.getCurrentPosition();
                updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
                mPlayer.release();
                mCurrentState = PlayerHelper.State.STOPPED;
                mStreamModel.setCurrentState(mCurrentState);
                // When a cast device is playing, it is paused too and the local state becomes
                // CASTING_STOP, while the model keeps STOPPED.
                if (mChromecastManager.isPlaying()) {
                    mChromecastManager.pauseCasting();
                    mCurrentState = PlayerHelper.State.CASTING_STOP;
                }
                playheadHandler.removeCallbacks(mRunnable);
                playheadHandler.removeCallbacksAndMessages(null);
                Intent intent = new Intent("PlayerService.ON_PAUSE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            } else if (mCurrentState == PlayerHelper.State.CONNECTING) {
                stop(false);
            }
            updateNotificationPlayer();
        }
        mPlayerHelper.setControlState(PlaybackStateCompat.STATE_PAUSED);
        broadcastStreamState();
    }

    private void resume() {
        // Stream -> play the current stream again
        if (mStreamList != null) {
            if (mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Stream playItem = mStreamList.getStream(mStreamModel.getCurrentItemIndex());
                if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE && mPlayer != null) { // program
                    updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
                }
                play(playItem);
            }
        }
        broadcastStreamState();
    }

    private void quit() {

        // Cleared first so later handlers see no current stream.
        mCurrentStream = null;
        if (mPlayer != null) {
            if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE) {
                updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mChromecastManager.hasApplicationStarted()) {
            mChromecastManager.stopApplication();
        }
        mAudioManager.abandonAudioFocus(this);
        stopForeground(true);
        stopSelf();
        // Ends the whole app process right after the service is told to stop.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Decides what a play request does from mCurrentState. A new stream, or IDLE, PAUSED or
     * STOPPED, rebuilds the local player. CONNECTING only swaps the current stream. Casting states
     * load the stream on the cast device. The same stream while PLAYING changes nothing but the
     * control state.
     */
    private void play(Stream stream) {
        Log.d(TAG, "play(), current state is " + mCurrentState);
        if (stream != null && stream.getUrl() != null && stream.getType() != null) {
            // Reschedules the AS event on every valid play request, including requests that change
            // nothing.
            sendAnalytics();
            // Decided through Stream.equals, so a different but equal Stream object counts as the
            // same stream.
            boolean newStream = !stream.equals(mCurrentStream);
            if (newStream || mCurrentState == PlayerHelper.State.IDLE || mCurrentState == PlayerHelper.State.PAUSED || mCurrentState == PlayerHelper.State.STOPPED
                    || mCurrentState == PlayerHelper.State.CONNECTING || mCurrentState == PlayerHelper.State.CASTING_PLAYING || mCurrentState == PlayerHelper.State.CASTING_STOP) {
                // Example: PLAYING station A and play(B) gives a new stream in a state outside the
                // excluded three, so the player is rebuilt; CONNECTING with B only records B.
                if (mCurrentState != PlayerHelper.State.CONNECTING && mCurrentState != PlayerHelper.State.CASTING_PLAYING && mCurrentState != PlayerHelper.State.CASTING_STOP) {
                    mCurrentStream = stream;
                    if (mPlayer != null) {
                        try {
                            // Unregisters before releasing so the old player's late state events
                            // do not reach this service.
                            mPlayer.removeListener(this );
                            mPlayer.release();
                            mPlayer = null;
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The URL is decorated by the SDK, extended with user parameters and stored
                    // back on the Stream, so later reads of this stream, fallbacks included, see
                    // the rewritten URL.
                    mCurrentStream.setUrl(getCompleteUrl(OblenoSDK.decorateURL(mCurrentStream.getUrl())));
                    preparePlayer(mCurrentStream, true);
                    populateTimeline();
                    updateNotificationPlayer();
                    // The wake lock is created once and reused; it is acquired only when not held,
                    // so each single release elsewhere frees it.
                    if (mWakeLock == null) {
                        PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        mWakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                PlayerService.class.getName());
                    }
                    if (!mWakeLock.isHeld()) {
                        mWakeLock.acquire();
                    }
                    // Both conditions lead to the same result, so this only resets the flag to
                    // false.
                    if (newStream || mHasStationStartWaitPassed) {
                        mHasStationStartWaitPassed = false;
                    }
                } else if (mCurrentState == PlayerHelper.State.CONNECTING) {
                    mCurrentStream = stream;
                    updateNotificationPlayer();
                } else if (mCurrentState == PlayerHelper.State.CASTING_PLAYING || mCurrentState == PlayerHelper.State.CASTING_STOP) {
                    mCurrentStream = stream;
                    if (mChromecastManager.hasApplicationStarted()) {
                        // Cast episodes start at the item's stored played time, with values of 0
                        // or below meaning the start.
                        if (isEpisode()) {
                            long playedTime = ((ProgramItem) mStreamModel.getCurrentPlayableItem()).getPlayedTime();
                            playerPosition = playedTime <= 0 ? 0 : playedTime;
                            mChromecastManager.loadCastingToAPosition(playerPosition);
                        } else {
                            mChromecastManager.loadCasting();
                        }
                        // The state becomes CASTING_PLAYING only when the cast application is
                        // running; otherwise only the stream and notification change.
                        mCurrentState = PlayerHelper.State.CASTING_PLAYING;
                    }
                    updateNotificationPlayer();
                }

            }
            // playing state
            mPlayerHelper.setControlState(PlaybackStateCompat.STATE_PLAYING);
        } else {
            // Reached for a null stream or a missing URL or type. The error goes out as a global
            // broadcast with the exception as a serializable extra, not through
            // LocalBroadcastManager.
            final Intent intent = new Intent("PlayerService.ON_ERROR");
            Bundle extras = new Bundle();
            extras.putSerializable("exception", new IllegalArgumentException("URL is missing"));
            intent.putExtras(extras);
            sendBroadcast(intent);
        }
    }


    private void stop(boolean launchedFromSleepMode) {
        // The flag is set on a later message of this handler, after stop() has returned.
        mListeningTimeHandler.post(new Runnable() {
            @Override
            public void run() {
                mHasStationStartWaitPassed = true;
            }
        });
        // When a cast device is playing, its position becomes the resume point before casting
        // stops.
        if (mChromecastManager.isPlaying()) {
            playerPosition = mChromecastManager.getCurrentStreamPosition();
            mChromecastManager.stopCasting();
            mCurrentState = PlayerHelper.State.CASTING_STOP;
        } else {
            mCurrentState = PlayerHelper.State.STOPPED;
        }
        mStreamModel.setCurrentState(mCurrentState);
        updateNotificationPlayer();
        if (mPlayer != null) {
            // Episodes store the local position both in memory and in the database before the
            // player goes away.
            if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE) { // program
                playerPosition = mPlayer.getCurrentPosition();
                updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            if (launchedFromSleepMode) {  // fade the stream out
                // Sleep mode fades the volume out over 5000 ms and keeps the player instead of
                // releasing it.
                mPlayer.fadeOut(5000, mPlayerHelper.getDeviceVolume());
            } else {
                try {
                    mPlayer.release();
                    mPlayer = null;
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
            // ON_STOP is broadcast only when a local player existed.
            Intent intent = new Intent("PlayerService.ON_STOP");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        mPlayerHelper.setControlState(PlaybackStateCompat.STATE_STOPPED);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        broadcastStreamState();
    }

    /**
     * Stores progress keyed by item id as strings, marking the episode as finished with -1 at 95 %
     * or more. Example: duration 3,600,000 ms gives a threshold of 3,420,000; position 3,500,000
     * stores -1, while 1,200,000 is stored as is. With duration 0 every position of 0 or more
     * becomes -1.
     */
    private void updateEpisodeDatabase(long progkey, long currentPosition, long currentDuration) {
        //put items in to database for later resume
        long percentage = currentDuration * 95 / 100;
        if (currentPosition >= percentage) {
            currentPosition = -1;
        }
        mEpisodeDbHelper.insertOrUpdate(String.valueOf(progkey), String.valueOf(currentPosition));
        Intent intent = new Intent("on_episode_updated");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Tells the social feed which item is now loaded, by id and name; nothing is sent when the
     * model has no current item.
     */
    private void populateTimeline() {
        if (mStreamModel.getCurrentPlayableItem() != null) {
            Intent mIntent = new Intent("UPDATE_SOCIAL_FEED");
            mIntent.putExtra("NEW_STATION_ID", mStreamModel.getCurrentItemId());
            mIntent.putExtra("NEW_STATION_NAME", mStreamModel.getCurrentPlayableItem().getName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        }
    }

    private void seekAction(int millis) {
        // Progress is saved only when a local player exists, using the cast duration when casting.
        // The seek itself goes to the cast device when connected, otherwise to the local player.
        if (mPlayer != null) {
            playerPosition = millis;
            long currentDuration = chromecastIsConnected ? mChromecastManager.getStreamDuration() : mPlayer.getDuration();
            updateEpisodeDatabase(mStreamModel.getCurrentItemId(), playerPosition, currentDuration);
        }
        if (chromecastIsConnected) {
            mChromecastManager.seekTo(millis);
        } else if (mPlayer != null) {
            mPlayer.seekTo(millis);
        }
    }

    /**
     * Sends a broadcast and notifies the registered callbacks about the playhead position change
     *
     * @param duration total duration
     * @param current current position
     */
    private void onPlayheadChanged(long duration, long current) {
        // Receivers must match this action string exactly; the duration and position travel as
        // long extras.
        Intent intent = new Intent("PlayerService.ON_PLAYAHEAD_CHANGED");
        intent.putExtra("PlayerService.DURATION",
                duration);
        intent.putExtra("PlayerService.CURRENT_POSITION",
                current);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        for (PlayerServiceCallback callback : mPlayerServiceCallbacks) {
            callback.onPlayheadChanged(duration, current);
        }
    }

    /**
     * Schedules the AS analytics event after a delay.
     */
    private void sendAnalytics() {
        // clear to avoid executing timer multiple times
        if (mASHandler != null) {
            mASHandler.removeCallbacks(mASRunnable);
        }
        mASHandler.postDelayed(mASRunnable, AS_TIME);
    }

    /**
     * Moves the focus forward with wrap-around, syncs the model id and reloads through
     * loadStreamData. Example with 5 streams: focus 4 becomes 0, and focus 2 becomes 3.
     */
    void next() {

        if (mStreamList == null) {
            return;
        }
        if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE && mPlayer != null) { // program
            updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
        }
        int nextItem;
        if (mStreamList.getFocusStream() == mStreamList.getStreams().size() - 1) {
            nextItem = 0;
        } else {
            nextItem = mStreamList.getFocusStream() + 1;
        }
        mStreamList.setFocusStream(nextItem);
        // The model's playable items are indexed with the StreamList index, so both lists must
        // have the same order and size.
        mStreamModel.setCurrentItemId((mStreamModel.getPlayableItems().get(nextItem).getId()));
        // Notifies listeners of the change of channel only while the app is in the background and
        // in live mode.
        if (!isActivityOpen() && isLive()) {
            // notify about the channel change while the app is in background
            Intent intent = new Intent("CHANNEL_CHANGED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        loadStreamData(mStreamList);
    }

    /**
     * Moves the focus back with wrap-around. Example with 5 streams: focus 0 first becomes 5 and
     * then 4, and focus 3 becomes 2.
     */
    void previous() {

        if (mStreamList == null) {
            return;
        }
        if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE && mPlayer != null) { // program
            updateEpisodeDatabase(mStreamModel.getCurrentItemId(), mPlayer.getCurrentPosition(), mPlayer.getDuration());
        }
        int prevItem;
        if (mStreamList.getFocusStream() == 0) {
            prevItem = mStreamList.getStreams().size();
        } else {
            prevItem = mStreamList.getFocusStream();
        }
        prevItem--;
        mStreamList.setFocusStream(prevItem);
        mStreamModel.setCurrentItemId((mStreamModel.getPlayableItems().get(prevItem).getId()));
        if (!isActivityOpen() && isLive()) {
            // notify about the channel change while the app is in background
            Intent intent = new Intent("CHANNEL_CHANGED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        loadStreamData(mStreamList);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only logs; the service keeps running after the task is swiped away.
        Log.d(TAG, "On task removed");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Playback restarts on gain only if the loss interrupted it and the state is still
                // STOPPED or CASTING_PLAYING.
                if (mStoppedDueToLossOfAudioFocus) {
                    if (mCurrentState == PlayerHelper.State.STOPPED || mCurrentState == PlayerHelper.State.CASTING_PLAYING) {
                        loadStreamData(mStreamList);
                    }
                }
                mStoppedDueToLossOfAudioFocus = false;
                break;
            // Both permanent and transient loss release the player completely; a loss that allows
            // ducking matches no case and leaves playback alone.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mPlayer != null) {
                    if (mCurrentStream != null && isEpisode()) {
                        // The episode position is saved into the model item's played time, which
                        // loadStreamData reads when focus comes back.
                        playerPosition = mPlayer.getCurrentPosition();
                        ((ProgramItem) mStreamModel.getCurrentPlayableItem()).setPlayedTime(playerPosition);
                    }
                    mStoppedDueToLossOfAudioFocus = (mCurrentState == PlayerHelper.State.PLAYING);
                    mPlayer.release();
                    mPlayer = null;
                    mCurrentState = PlayerHelper.State.STOPPED;
                    mStreamModel.setCurrentState(mCurrentState);
                    updateNotificationPlayer();
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PlayerService.ON_STOP"));
                }
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(Intent networkIntent) {
        // A change of network type, for example from wifi to mobile, counts as a connection change
        // even when the new network is connected.
        boolean hasChanged = false;
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (mCurrentNetworkType != activeNetwork.getType()) {
                hasChanged = true;
                mCurrentNetworkType =  activeNetwork.getType();
            }
            Log.d(NETWORK_TAG, "onNetworkStateChanged, getActiveNetworkInfo: "
                    + activeNetwork.getTypeName() + " is connected: " + activeNetwork.isConnectedOrConnecting()
                    + " isConnectionChanged: " + hasChanged);
        }

        mHasNetwork = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        Log.d(NETWORK_TAG, "onNetworkStateChanged: received intent, mIsRetrying:"
                + mIsRetrying + " mHasNetwork : " + mHasNetwork);
        // Operator precedence groups this as (mHasNetwork && !hasChanged) || mIsRetrying || not
        // PLAYING. The else branch starts a retry only while PLAYING, not yet retrying, and with
        // the network lost or switched.
        if (mHasNetwork && !hasChanged || mIsRetrying || mCurrentState != PlayerHelper.State.PLAYING) {
            if (mIsRetrying) {
                Log.d(NETWORK_TAG, "onNetworkStateChanged, trying to reconnect");
                activeNetwork = mConnectivityManager.getActiveNetworkInfo();
                // The second check uses isConnected, which is stricter than
                // isConnectedOrConnecting, before reconnecting.
                mHasNetwork = activeNetwork != null && activeNetwork.isConnected();

                Log.d(NETWORK_TAG, "Has network: " + mHasNetwork + " and player is not already connecting "
                        + (mCurrentState != PlayerHelper.State.CONNECTING));
                // Reconnects only when the player is neither connecting nor playing, so a stream
                // that is still playing is left alone.
                if (mHasNetwork && mCurrentState != PlayerHelper.State.CONNECTING && mCurrentState != PlayerHelper.State.PLAYING) {
                    Log.d(NETWORK_TAG, "onNetworkStateChanged, connection reestablished");
                    reconnect();
                    mIsRetrying = false;
                }
            }
        } else {
            Log.d(NETWORK_TAG, "onNetworkStateChanged: Connection is lost or has changed, retrying...");
            mIsRetrying = true;
            if (mTimeoutHandler != null) {
                // Any earlier timeout is cancelled, so the 100 s countdown restarts at each
                // detected loss.
                mTimeoutHandler.removeCallbacksAndMessages(null);
                mTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //connection timeout case
                        if (!mHasNetwork && mIsRetrying) {
                            Log.d(NETWORK_TAG, "onNetworkStateChanged, connection timeout");
                            mIsRetrying = false;
                            Intent intent = new Intent("PlayerService.ON_OFFLINE");
                            LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(intent);
                            stop(false);
                        }
                    }
                }, RECONNECT_TIMEOUT);
            }
        }
    }

    @Override
    public void onHeadsetStateChanged(HeadsetStateReceiver.OnHeadsetStateChangedListener.HeadsetState state) {
        switch (state) {
            case UNPLUGGED:
                // Unplugging while PLAYING stops live streams and pauses on-demand items.
                if (mCurrentState == PlayerHelper.State.PLAYING) {
                    if (mCurrentStream != null && mCurrentStream.getType() == Stream.Type.LIVE) {
                        stop(false);
                    } else {
                        pause();
                    }
                }
                break;
        }
    }

    private void updateStationList() {
        // Fetches the live station list, reorders it to the model's order and replaces the model's
        // items. Empty results and errors change nothing.
        Log.d(TAG, "Updating station list");
        StreamControlStationsServiceImpl serviceWithRequests = MtgRadioApplication
                .getApplication()
                .getStationService();

        try {
            serviceWithRequests.getStations(playableItems -> {
                        if (playableItems.size() > 0) {
                            List<RadioStation> stations = reorderStationsList(playableItems);
                            mStreamModel.setPlayableItems(stations, mStreamModel.getCurrStreamType());
                            broadcastStreamState();
                            // The notification is rebuilt only when the count matches the current
                            // StreamList, so indexes in the notification stay valid.
                            if (playableItems.size() == mStreamList.getStreams().size()) {
                                updateNotificationPlayer();
                            }
                        }
                    }
                    , error -> {
            }
                    , TAG, "", StationListType.LIVE);
        } catch (ServiceException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps only stations whose id the model already lists and sorts them by that id's position
     * there. Example: model ids [7, 3, 9] and fetched [3, 9, 5, 7] give [7, 3, 9], with 5 dropped.
     */
    private List<RadioStation> reorderStationsList(List<RadioStation> playableItems) {
        ArrayList<Long> sortedItemsIds = mStreamModel.getPayableItemsIds();
        List<RadioStation> reorderedList = new ArrayList<>();
        for (RadioStation item : playableItems) {
            if (sortedItemsIds.contains(item.getId())) {
                reorderedList.add(item);
            }
        }
        Collections.sort(reorderedList, (first, second) ->
                Integer.compare(sortedItemsIds.indexOf(first.getId()), sortedItemsIds.indexOf(second.getId())));
        return reorderedList;
    }

    /**
     * Creates the notification channel of the player notification. Notification channels were
     * introduced in Android O.
     */
    private void createChannel() {
        // Also sets mNotificationManager, which onCreate relies on for the O and later branch.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(mPlayerHelper.createChannel(getApplicationContext()));
        }
    }

    @Override
    public void onStreamData() {
        // Rebuilds the StreamList from the model when stream data changes; playback itself is left
        // untouched.
        mStreamList = mPlayerHelper.buildStreamList(mStreamModel.getCurrStreamType(),
                mStreamModel.getCurrentItemIndex());
    }


    private void updateNotificationPlayer() {
        // With an image name the artwork loads asynchronously and onPlayerImageLoaded posts the
        // result; without one a notification without image is posted at once.
        if (!TextUtils.isEmpty(mPlayerHelper.getImageNameFromCurrent())) {
            mPlayerHelper.loadNotificationImageAndRebuild(mStreamList);
        } else {
            showNotificationIfNoClients(mPlayerHelper.createNotification(mStreamList, null));
        }
    }

    private final Handler playheadHandler = new Handler();

    /**
     * Reports the playhead once per second from the cast device or the local player. It skips
     * reports while the position or the duration is 0, as for live streams, and keeps reposting
     * itself until a handler removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long duration = 0;
            long currentPosition = 0;
            if (chromecastIsConnected) {
                duration = mChromecastManager.getStreamDuration();
                currentPosition = mChromecastManager.getCurrentStreamPosition();
            } else if (mPlayer != null) {
                duration = mPlayer.getDuration();
                currentPosition = mPlayer.getCurrentPosition();
            }
            if (currentPosition > 0 && duration > 0) {
                onPlayheadChanged(duration, currentPosition);
            }
            playheadHandler.postDelayed(this, 1000);
        }
    };

    final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only logs; the timeline keeps its current content.
            Log.d(TAG, "Error loading metadata");
        }
    };

    private final BroadcastReceiver onMetadataUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stream title metadata broadcast while playing; only a non-empty title in live mode
            // triggers a timeline lookup.
            String metaData = intent.getStringExtra("StreamTitle");
            if (isTitleValid(metaData) && isLive()) {
                try {
                    // The title's ISO-8859-1 bytes are decoded again with the platform default
                    // charset, UTF-8 on Android, and the result is Base64-encoded before it is
                    // passed to the timeline request.
                    String encoded = Base64.encodeToString(new String(metaData.getBytes("ISO-8859-1")).getBytes(), Base64.DEFAULT);
                    fetchTimelineData(encoded);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Each valid title also refreshes the station list.
                updateStationList();
            } else {
                notifyTimeline(null);
            }
        }
    };

    private final BroadcastReceiver onBroadcastSleepCountdown = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCountdown(intent);
        }
    };

    private BroadcastReceiver onChromecastConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onChromecastConnected");
            // Takes over only when the cast application has started. stop() first saves the local
            // episode position into playerPosition, so the cast continues from there.
            if (mChromecastManager.hasApplicationStarted()) {
                stop(false);
                chromecastIsConnected = true;
                mCurrentState = PlayerHelper.State.CASTING_PLAYING;
                mStreamModel.setCurrentState(mCurrentState);

                if (mCurrentStream != null) {
                    if (isEpisode()) {
                        mChromecastManager.loadCastingToAPosition(playerPosition);
                    } else {
                        mChromecastManager.loadCasting();
                    }
                    // The periodic timeline refresh runs only for live mode while casting.
                    if (isLive()) startUpdateTimelineTimer();
                }
            }
        }
    };

    private BroadcastReceiver onChromecastJoined = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Joining an existing session releases the local player and switches to the casting
            // state without loading anything onto the device.
            Log.d(TAG, "onChromecastJoined");
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            chromecastIsConnected = true;
            mCurrentState = PlayerHelper.State.CASTING_PLAYING;
            mStreamModel.setCurrentState(mCurrentState);

            if (isLive()) startUpdateTimelineTimer();
        }
    };

    private BroadcastReceiver onChromecastDisconnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onChromecastDisconnected");
            chromecastIsConnected = false;
            // Back to IDLE so that play() below takes its rebuild branch for the local player.
            mCurrentState = PlayerHelper.State.IDLE;
            mStreamModel.setCurrentState(mCurrentState);
            if (mStreamModel.getCurrStreamType() == PlayerMode.EPISODE) { // program
                // Position and duration come from the broadcast extras, defaulting to 0;
                // preparePlayer later seeks to this position.
                long duration = intent.getLongExtra("stream_duration", 0);
                long position = intent.getLongExtra("stream_position", 0);
                playerPosition = position;
                updateEpisodeDatabase(mStreamModel.getCurrentItemId(), position, duration);
            }
            // If the cast manager still reports playing, playback continues locally with the
            // current stream.
            if (mChromecastManager.isPlaying()) {
                play(mCurrentStream);
            }
            mChromecastManager.setPlayState(false);
            stopUpdateTimelineTimer();
        }
    };

    public class PlayerBinder extends Binder {
        /**
         * Lets a bound client call the service's public methods directly.
         */
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Appends user parameters to the stream URL. Age 0 and an empty gender are skipped, gender is
     * lowercased, and coordinates are added only for a non-empty location when the URL lacks a
     * gpslat parameter. Example: age 30, gender "Male" and no location append
     * "&aw_0_1st.age=30&aw_0_1st.gender=male".
     */
    private String getCompleteUrl(String url) {

        User user = mPreferencesHelper.getUser();

        if (user.getAge() != 0) {
            url += "&aw_0_1st.age=" + user.getAge();
        }
        if (!user.getGender().isEmpty()) {
            url += "&aw_0_1st.gender=" + user.getGender().toLowerCase();
        }

        if (!user.getLocation().isEmpty()) {
            if (!url.contains("aw_0_1st.gpslat")) {
                url += "&aw_0_1st.gpslat=" + user.getLat() + "&aw_0_1st.gpslong=" + user.getLon();
            }
        }

        return url;
    }

    private boolean isActivityOpen() {
        // Reads the "active" flag from default shared preferences, which is false when it was
        // never written.
        return PreferenceManager.getDefaultSharedPreferences(
                this).getBoolean("active", false);
    }

    public PlayerHelper.State getCurrentState() {
        return mCurrentState;
    }

    public boolean isEpisode() {
        // Dereferences mCurrentStream; every caller in this class checks or sets it first.
        return Stream.Type.ON_DEMAND.equals(mCurrentStream.getType());
    }

    public boolean isLive() {
        // Decided by the model's mode, not by the type of the current stream.
        return mStreamModel.getCurrStreamType() == PlayerMode.LIVE;
    }

    public boolean shouldAutoPlay() {
        // One-shot flag: the stored value is read and then reset to true, so a false applies to a
        // single start. A missing value means auto-play.
        Object retrieve = DataHolder.getInstance().retrieve("play");
        DataHolder.getInstance().save("play", true);
        return retrieve != null ? (boolean) retrieve : true;
    }
}

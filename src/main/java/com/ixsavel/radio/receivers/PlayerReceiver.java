/*
 * Turns in-app player status broadcasts into PlayerState callbacks on one listener. doRegister
 * subscribes this instance through LocalBroadcastManager to every state action below, plus a
 * "PLAY_LIVE_CHANNEL" action. onReceive maps the incoming action string to a PlayerState and hands
 * it to notifyListener, which forwards it only while the listener is still reachable. The
 * live-channel action takes a separate path straight to onPlayLiveChannel with a channel id.
 * Callbacks arrive only between doRegister and doUnregister.
 */
package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Receiver to get the player service state.
 */
public class PlayerReceiver extends BroadcastReceiver {

    private static final String TAG = PlayerReceiver.class.getSimpleName();

    /**
     * Action strings the receiver listens for. Senders must use these exact values, because
     * onReceive matches them with equals and anything else falls through to the unknown-action
     * log.
     */
    public static final String ON_STOP = "PlayerService.ON_STOP";
    public static final String ON_PLAY = "PlayerService.ON_PLAY";
    public static final String ON_PAUSE = "PlayerService.ON_PAUSE";
    public static final String ON_RESUME = "PlayerService.ON_RESUME";
    public static final String ON_PLAYAHEAD_CHANGED = "PlayerService.ON_PLAYAHEAD_CHANGED";
    public static final String ON_CONNECTING = "PlayerService.ON_CONNECTING";
    public static final String ON_OFFLINE = "PlayerService.ON_OFFLINE";
    public static final String ON_SEEK_COMPLETE = "PlayerService.ON_SEEK_COMPLETE";
    public static final String ON_SEEK_START = "PlayerService.ON_SEEK_START";
    public static final String ON_BUFFERING_START = "PlayerService.ON_BUFFERING_START";
    public static final String ON_BUFFERING_END = "PlayerService.ON_BUFFERING_END";
    public static final String ON_ERROR = "PlayerService.ON_ERROR";
    public static final String ON_CREATED = "PlayerService.ON_CREATED";
    public static final String ON_DESTROYED = "PlayerService.ON_DESTROYED";
    public static final String ON_QUIT = "PlayerService.ON_QUIT";
    public static final String ON_PLAY_NEXT = "PlayerService.ON_PLAY_NEXT";

    /**
     * Held weakly so the registration does not keep the listener alive. Once the listener is
     * collected, updates are logged and dropped.
     */
    private final WeakReference<OnPlayerStateChangedListener> mListenerRef;

    /**
     * Holds one value per state action. Adding a state needs a constant, a filter entry in
     * doRegister and a branch in onReceive.
     */
    public enum PlayerState {
        ON_STOP,
        ON_PLAY,
        ON_PAUSE,
        ON_RESUME,
        ON_PLAYAHEAD_CHANGED,
        ON_SEEK_COMPLETE,
        ON_SEEK_START,
        ON_ERROR,
        ON_CONNECTING,
        ON_OFFLINE,
        ON_QUIT,
        ON_CREATED,
        ON_DESTROYED,
        ON_BUFFERING_START,
        ON_BUFFERING_END,
        ON_PLAY_NEXT
    }

    public PlayerReceiver(OnPlayerStateChangedListener listener) {
        super();
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * Registers with the process-local LocalBroadcastManager, so only broadcasts sent through that
     * same manager reach this receiver.
     */
    public void doRegister(Context context) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ON_STOP);
        filter.addAction(ON_PLAY);
        filter.addAction(ON_PAUSE);
        filter.addAction(ON_RESUME);
        filter.addAction(ON_PLAYAHEAD_CHANGED);
        filter.addAction(ON_CONNECTING);
        filter.addAction(ON_OFFLINE);
        filter.addAction(ON_SEEK_COMPLETE);
        filter.addAction(ON_SEEK_START);
        filter.addAction(ON_BUFFERING_START);
        filter.addAction(ON_BUFFERING_END);
        filter.addAction(ON_ERROR);
        filter.addAction(ON_CREATED);
        filter.addAction(ON_DESTROYED);
        filter.addAction(ON_QUIT);
        filter.addAction(ON_PLAY_NEXT);
        // This is not a state action: onReceive routes it to onPlayLiveChannel rather than mapping
        // it to a PlayerState.
        filter.addAction("PLAY_LIVE_CHANNEL");
        lbm.registerReceiver(this, filter);
        Log.d(TAG, "Receiver Registered!");
    }

    public void doUnregister(Context context) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(this);
        Log.d(TAG, "Player Receiver Unegistered!");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        PlayerState playerState = null;
        if (ON_STOP.equals(action)) {
            playerState = PlayerState.ON_STOP;
        } else if (ON_PLAY.equals(action)) {
            playerState = PlayerState.ON_PLAY;
        } else if (ON_PAUSE.equals(action)) {
            playerState = PlayerState.ON_PAUSE;
        } else if (ON_RESUME.equals(action)) {
            playerState = PlayerState.ON_RESUME;
        } else if (ON_PLAYAHEAD_CHANGED.equals(action)) {
            // Both extras default to -1 so that a missing value can be told apart from a real zero
            // position. The keys are defined in PlayerServiceReceiver.
            long duration = intent.getLongExtra(PlayerServiceReceiver.DURATION, -1L);
            long currentPosition = intent.getLongExtra(PlayerServiceReceiver.CURRENT_POSITION, -1L);
            // Only the logging depends on this check. The ON_PLAYAHEAD_CHANGED state below is
            // posted even when either extra is missing.
            if (duration > -1 && currentPosition > -1) {
                Log.d(TAG, "ON_PLAYAHEAD_CHANGED: " + duration + " position: " + currentPosition);

                // The cast binds before the division, so the long is narrowed to int first.
                // Example: a duration of 185000 gives seconds 185 and minute 3, and a position of
                // 42000 gives 42.
                int seconds = (int) duration / 1000;
                int minute = seconds / 60;

                int secondsPosition = (int) currentPosition / 1000;
                Log.d(TAG, "ON_PLAYAHEAD_CHANGED: " + minute + "min : " + secondsPosition + "sec");
            }
            playerState = PlayerState.ON_PLAYAHEAD_CHANGED;
        } else if (ON_SEEK_COMPLETE.equals(action)) {
            playerState = PlayerState.ON_SEEK_COMPLETE;
        } else if (ON_SEEK_START.equals(action)) {
            playerState = PlayerState.ON_SEEK_START;
        } else if (ON_BUFFERING_START.equals(action)) {
            playerState = PlayerState.ON_BUFFERING_START;
        } else if (ON_BUFFERING_END.equals(action)) {
            playerState = PlayerState.ON_BUFFERING_END;
        } else if (ON_ERROR.equals(action)) {
            playerState = PlayerState.ON_ERROR;
        } else if (ON_CONNECTING.equals(action)) {
            playerState = PlayerState.ON_CONNECTING;
        } else if (ON_OFFLINE.equals(action)) {
            playerState = PlayerState.ON_OFFLINE;
        } else if (ON_CREATED.equals(action)) {
            playerState = PlayerState.ON_CREATED;
        } else if (ON_QUIT.equals(action)) {
            playerState = PlayerState.ON_QUIT;
        } else if (ON_PLAY_NEXT.equals(action)) {
            playerState = PlayerState.ON_PLAY_NEXT;
        } else if (ON_DESTROYED.equals(action)) {
            playerState = PlayerState.ON_DESTROYED;
        } else if ("PLAY_LIVE_CHANNEL".equals(action)) {
            // Defaults to 0 when the intent has no CHANNEL_ID. This branch calls the listener
            // itself and leaves playerState null, so no onPlayerStateChanged follows and the check
            // below logs the action as unknown.
            long channelId = intent.getLongExtra("CHANNEL_ID",0);
            final OnPlayerStateChangedListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onPlayLiveChannel(channelId);
            }
        }

        if (playerState == null) {
            Log.e(TAG, "Received unknown action: " + action);
        } else {
            Log.d(TAG, "Received action: " + action + " -> posting state: " + playerState);
            notifyListener(playerState);
        }
    }

    /**
     * The weak reference is read on each call, so a listener collected between broadcasts is
     * caught here instead of causing a NullPointerException.
     */
    private void notifyListener(PlayerState playerState) {
        final OnPlayerStateChangedListener listener = mListenerRef.get();
        if (listener != null) {
            listener.onPlayerStateChanged(playerState);
        } else {
            Log.e(TAG, "Listener was null :(");
        }
    }


    public interface OnPlayerStateChangedListener {
        void onPlayerStateChanged(PlayerState state);

        void onPlayLiveChannel(long channelId);
    }
}

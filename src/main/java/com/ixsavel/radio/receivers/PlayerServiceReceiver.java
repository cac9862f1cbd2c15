/*
 * Turns playback command broadcasts into calls on a listener. doRegister subscribes this instance
 * through the Context to eleven command actions. onReceive maps each action to a
 * PlayerServiceAction and reads an int argument for the seek and sleep-start commands.
 * notifyListener then picks the listener method by action: seek and sleep-start get only the int,
 * play and sleep-stop get the whole Intent, and the rest go to onPlaybackAction. The DURATION and
 * CURRENT_POSITION keys are also read by PlayerReceiver for playhead extras.
 */
package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Receiver to pass playback actions to the player service.
 */
public class PlayerServiceReceiver extends BroadcastReceiver {

    private static final String TAG = PlayerServiceReceiver.class.getSimpleName();

    /**
     * Command action strings. Senders must use these exact values for onReceive to match them.
     */
    public static final String START_SLEEP_MODE = "PlayerService.START_SLEEP_MODE";
    public static final String STOP_SLEEP_MODE = "PlayerService.STOP_SLEEP_MODE";
    public static final String QUIT = "PlayerService.QUIT";
    public static final String STOP = "PlayerService.STOP";
    public static final String PLAY = "PlayerService.PLAY";
    public static final String PAUSE = "PlayerService.PAUSE";
    public static final String RESUME = "PlayerService.RESUME";
    public static final String SEEK_TO = "PlayerService.SEEK_TO";
    public static final String SEEK_BY = "PlayerService.SEEK_BY";
    public static final String NEXT = "PlayerService.NEXT";
    public static final String PREVIOUS = "PlayerService.PREVIOUS";

    /**
     * Extra keys. MILLISECONDS carries the seek amount that onReceive reads.
     */
    public static final String DURATION = "PlayerService.DURATION";
    public static final String CURRENT_POSITION = "PlayerService.CURRENT_POSITION";
    public static final String EXTRA_ITEM_ID = "PlayerService.Item_ID";
    public static final String MILLISECONDS = "PlayerService.MILLISECONDS";

    /**
     * Weak so that this receiver does not keep its listener alive. Commands that arrive after the
     * listener is collected are logged and dropped.
     */
    private final WeakReference<OnPlayerServiceActionListener> mListenerRef;

    public enum PlayerServiceAction {
        ACTION_STOP,
        ACTION_PLAY,
        ACTION_QUIT,
        ACTION_PAUSE,
        ACTION_RESUME,
        ACTION_SEEK_TO,
        ACTION_SEEK_BY,
        ACTION_NEXT,
        ACTION_PREVIOUS,
        ACTION_START_SLEEP_MODE,
        ACTION_STOP_SLEEP_MODE
    }

    public PlayerServiceReceiver(OnPlayerServiceActionListener listener) {
        super();
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * Registers on the Context rather than through LocalBroadcastManager. From Android 13
     * (TIRAMISU) the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts from this app.
     * Earlier versions use the two-argument overload, which has no such flag.
     */
    public void doRegister(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(STOP);
        filter.addAction(QUIT);
        filter.addAction(PLAY);
        filter.addAction(PAUSE);
        filter.addAction(RESUME);
        filter.addAction(SEEK_TO);
        filter.addAction(SEEK_BY);
        filter.addAction(NEXT);
        filter.addAction(PREVIOUS);

        filter.addAction(START_SLEEP_MODE);
        filter.addAction(STOP_SLEEP_MODE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        Log.d(TAG, "Receiver Registered!");
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
     * registered, so call this once per successful doRegister.
     */
    public void doUnregister(Context context) {
        context.unregisterReceiver(this);
        Log.d(TAG, "Player Service Receiver Unregistered!");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Sentinel for commands that carry no argument. It is always passed to notifyListener, but
        // only the seek and sleep-start callbacks receive it.
        int value = -1;
        PlayerServiceAction serviceAction = null;
        if (STOP.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_STOP;
        } else if (PLAY.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_PLAY;
        } else if (QUIT.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_QUIT;
        } else if (PAUSE.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_PAUSE;
        } else if (RESUME.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_RESUME;
        } else if (SEEK_TO.equals(action)) {
            // A SEEK_TO without the MILLISECONDS extra reaches onSeekToAction as -1, so the
            // listener has to deal with negative values itself.
            value = intent.getIntExtra(MILLISECONDS, -1);
            serviceAction = PlayerServiceAction.ACTION_SEEK_TO;
        } else if (SEEK_BY.equals(action)) {
            value = intent.getIntExtra(MILLISECONDS, -1);
            serviceAction = PlayerServiceAction.ACTION_SEEK_BY;
        } else if (NEXT.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_NEXT;
        } else if (PREVIOUS.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_PREVIOUS;
        } else if (START_SLEEP_MODE.equals(action)) {
            // The sleep duration comes from a "time" extra, not from MILLISECONDS, and defaults to
            // 0 when absent.
            value = intent.getIntExtra("time", 0);
            serviceAction = PlayerServiceAction.ACTION_START_SLEEP_MODE;
        } else if (STOP_SLEEP_MODE.equals(action)) {
            serviceAction = PlayerServiceAction.ACTION_STOP_SLEEP_MODE;
        }

        if (serviceAction == null) {
            Log.e(TAG, "Received unknown action: " + action);
        } else {
            Log.d(TAG, "Received action: " + action + " -> posting state: " + serviceAction);
            notifyListener(serviceAction, value, intent);
        }
    }

    /**
     * Dispatches by enum value. STOP, PLAY-less actions such as PAUSE, RESUME, QUIT, NEXT and
     * PREVIOUS all share onPlaybackAction, so that listener must switch on the action it receives.
     */
    private void notifyListener(PlayerServiceAction serviceAction, int value, Intent intent) {
        OnPlayerServiceActionListener listener = mListenerRef.get();
        if (listener != null) {
            if (serviceAction.equals(PlayerServiceAction.ACTION_SEEK_TO)) {
                listener.onSeekToAction(value);
            } else if (serviceAction.equals(PlayerServiceAction.ACTION_SEEK_BY)) {
                listener.onSeekByAction(value);
            } else if (serviceAction.equals(PlayerServiceAction.ACTION_PLAY)) {
                // The full Intent is forwarded so the listener can read any extras of the play
                // command itself.
                listener.onPlayAction(intent);
            } else if (serviceAction.equals(PlayerServiceAction.ACTION_START_SLEEP_MODE)) {
                listener.onStartSleepMode(value);
            } else if (serviceAction.equals(PlayerServiceAction.ACTION_STOP_SLEEP_MODE)) {
                listener.onStopSleepMode(intent);
            } else {
                listener.onPlaybackAction(serviceAction);
            }
        } else {
            Log.e(TAG, "Listener was null :(");
        }
    }

    public interface OnPlayerServiceActionListener {
        void onPlaybackAction(PlayerServiceAction serviceAction);

        void onStartSleepMode(int value);

        void onSeekToAction(int mseconds);

        void onSeekByAction(int mseconds);

        void onPlayAction(Intent intent);

        void onStopSleepMode(Intent intent);
    }
}

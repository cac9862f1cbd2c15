/*
 * Turns hardware media-button broadcasts into app-specific broadcasts that the player side listens
 * for. onReceive first registers the foreground-service notification channel, then acts only on
 * key-up events and maps each key to a toggle, next or previous action string. Keys that are not
 * recognised are ignored.
 */
package com.ixsavel.radio.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.ixsavel.radio.MtgRadioApplication;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = MediaButtonReceiver.class.getSimpleName();
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    @Override
    public void onReceive(Context context, Intent intent) {

        // This runs for every received intent, not only media-button ones, so the channel exists
        // before any further handling.
        createNotificationChannel();

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event.getAction() != KeyEvent.ACTION_UP) { //So that we dont fire twice on down and up.
                return;
            }

            int keyCode = event.getKeyCode();

            // The headset hook and all the play/pause keys send the same toggle action, so one
            // handler deals with wired and Bluetooth controls.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                Log.d(TAG, "KEY_CODE HEADSETHOOK" );
                context.sendBroadcast(new Intent("PlayerService.HEADSET_PLAY_PAUSE_TOGGLE"));
            } else if (isPlayPauseEvent(keyCode)) {
                Log.d(TAG, "KEY_CODE MEDIA PLAY PAUSE" );
                context.sendBroadcast(new Intent("PlayerService.HEADSET_PLAY_PAUSE_TOGGLE"));
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                Log.d(TAG, "KEY_CODE MEDIA NEXT" );
                context.sendBroadcast(new Intent("PlayerService.NEXT"));
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                Log.d(TAG, "KEY_CODE MEDIA PREVIOUS" );
                context.sendBroadcast(new Intent("PlayerService.PREVIOUS"));
            }
        }
    }

    /**
     * NotificationChannel exists only from Android O, so older versions skip this step. The
     * channel uses the app-wide context rather than the receiver's, and its visible name is the
     * class's simple name.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    TAG,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = ContextCompat.getSystemService(MtgRadioApplication.getAppContext(), NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Explicit PLAY and PAUSE keys also count here, so they toggle playback instead of forcing a
     * fixed state.
     */
    private boolean isPlayPauseEvent(int keycode) {
        return (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keycode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keycode == KeyEvent.KEYCODE_MEDIA_PAUSE);
    }
}

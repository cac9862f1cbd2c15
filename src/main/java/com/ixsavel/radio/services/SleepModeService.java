/*
 * Runs a countdown started with a value in EXTRA_TIME. Right away, and then every 60 seconds on a
 * Handler, it broadcasts the current value twice, once for the UI and once as the sleep countdown,
 * and then decrements it. A local BROADCAST_REFRESH_COUNTDOWN triggers an immediate UI update
 * without decrementing. Each new start request replaces the running countdown, and the service
 * cannot be bound.
 */
package com.ixsavel.radio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SleepModeService extends Service{

    public static final String TAG = "SleepModeService";
    public static final String BROADCAST_UPDATE_COUNTDOWN_UI = "on_countdown_update_ui";
    public static final String BROADCAST_SLEEP_COUNTDOWN = "broadcast_sleep_countdown";
    public static final String BROADCAST_REFRESH_COUNTDOWN = "broadcast_refresh_countdown";
    public static final String EXTRA_TIME = "time";
    private int time = 0;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        if (intent != null) {
            // A null intent, as a START_STICKY restart delivers, leaves time at its current value.
            time = intent.getIntExtra(EXTRA_TIME, 0);
        }

        IntentFilter intentFilter = new IntentFilter(BROADCAST_REFRESH_COUNTDOWN);
        LocalBroadcastManager.getInstance(this).registerReceiver(onBroadcastRefreshCountdown,intentFilter);

        if (handler != null) {
            // a new choice replaces the running countdown
            handler.removeCallbacks(sendUpdatesToUI);
        }
        handler = new Handler();
        // Runs the first tick at once, so the starting value is broadcast before any delay.
        sendUpdatesToUI.run();
        return Service.START_STICKY;
    }


    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            displayInfo();
            // Reposts itself every 60000 ms until onDestroy removes it, so the value drops by one
            // per minute.
            handler.postDelayed(this, 60000);
        }
    };

    private void displayInfo() {

        Intent updateCountdownUiIntent = new Intent(BROADCAST_UPDATE_COUNTDOWN_UI);
        updateCountdownUiIntent.putExtra(EXTRA_TIME, time);
        // Sent with the Context's sendBroadcast, not LocalBroadcastManager, so receivers must
        // register through a Context to hear it.
        sendBroadcast(updateCountdownUiIntent);

        Intent sleepCountdownIntent = new Intent(BROADCAST_SLEEP_COUNTDOWN);
        sleepCountdownIntent.putExtra(EXTRA_TIME, time);
        sendBroadcast(sleepCountdownIntent);

        // Decrement comes after sending: starting at 30 the broadcasts read 30, then 29 a minute
        // later.
        time--;
    }

    private BroadcastReceiver onBroadcastRefreshCountdown = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent updateCountdownUiIntent = new Intent(BROADCAST_UPDATE_COUNTDOWN_UI);
            // Reports the field as it stands, which after a tick is already the next value: with
            // 30 just sent, a refresh reports 29.
            updateCountdownUiIntent.putExtra(EXTRA_TIME, time);
            sendBroadcast(updateCountdownUiIntent);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (onBroadcastRefreshCountdown != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(onBroadcastRefreshCountdown);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Removing pending ticks stops any broadcast after the service is destroyed.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.removeCallbacksAndMessages(null);
        handler =  null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Passes the ad commands of the app (channel changed, preroll closed, start or resume the takeover
 * timer of a station) to the AdService.
 */
public class AdServiceReceiver extends BroadcastReceiver {

    private static final String TAG = AdServiceReceiver.class.getSimpleName();

    public static final String CHANNEL_CHANGED = "CHANNEL_CHANGED";
    public static final String PREROLL_CLOSED = "PREROLL_CLOSED";
    public static final String START_CHANNEL_TAKEOVER = "START_CHANNEL_TAKEOVER";
    public static final String RESUME_CHANNEL_TAKEOVER = "RESUME_CHANNEL_TAKEOVER";

    private final WeakReference<OnAdServiceActionListener> mListenerRef;

    public enum AdServiceAction {
        CHANNEL_CHANGED,
        PREROLL_CLOSED,
        START_TAKEOVER,
        RESUME_TAKEOVER
    }

    public AdServiceReceiver(OnAdServiceActionListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    public void doRegister(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHANNEL_CHANGED);
        filter.addAction(PREROLL_CLOSED);
        filter.addAction(START_CHANNEL_TAKEOVER);
        filter.addAction(RESUME_CHANNEL_TAKEOVER);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void doUnregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        AdServiceAction adServiceAction = null;
        if (CHANNEL_CHANGED.equals(action)) {
            adServiceAction = AdServiceAction.CHANNEL_CHANGED;
        } else if (PREROLL_CLOSED.equals(action)) {
            adServiceAction = AdServiceAction.PREROLL_CLOSED;
        } else if (START_CHANNEL_TAKEOVER.equals(action)) {
            adServiceAction = AdServiceAction.START_TAKEOVER;
        } else if (RESUME_CHANNEL_TAKEOVER.equals(action)) {
            adServiceAction = AdServiceAction.RESUME_TAKEOVER;
        }
        OnAdServiceActionListener listener = mListenerRef.get();
        if (adServiceAction != null && listener != null) {
            Log.d(TAG, "Received action: " + action);
            listener.onAdServiceAction(intent.getLongExtra("STATION_ID_FOR_AD", 0),
                    adServiceAction, intent.getBooleanExtra("FROM_BACKGROUND", false));
        }
    }

    public interface OnAdServiceActionListener {
        void onAdServiceAction(long stationId, AdServiceAction action, boolean startsFromBackground);
    }
}

package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Receives from the AdService that a takeover ad is due for a station.
 */
public class AdDisplayReceiver extends BroadcastReceiver {

    public static final String DISPLAY_AD = "DISPLAY_AD";

    private final WeakReference<OnAdDisplayListener> mListenerRef;

    public AdDisplayReceiver(OnAdDisplayListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    public void doRegister(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(DISPLAY_AD));
    }

    public void doUnregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OnAdDisplayListener listener = mListenerRef.get();
        if (listener != null) {
            listener.onDisplayAd(intent.getIntExtra("NEW_STATION_ID", 0), intent.getStringExtra("AD_SID"),
                    intent.getLongExtra("AD_INTERVAL", 0));
        }
    }

    public interface OnAdDisplayListener {
        void onDisplayAd(int stationId, String adId, long interval);
    }
}

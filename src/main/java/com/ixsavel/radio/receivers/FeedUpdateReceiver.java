package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Receives the station change of the player ("UPDATE_SOCIAL_FEED"), so the timeline follows it.
 * The registering fragment registers it itself.
 */
public class FeedUpdateReceiver extends BroadcastReceiver {

    private final WeakReference<OnFeedUpdateListener> mListenerRef;

    public FeedUpdateReceiver(OnFeedUpdateListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OnFeedUpdateListener listener = mListenerRef.get();
        if (listener != null) {
            listener.onFeedUpdate((int) intent.getLongExtra("NEW_STATION_ID", 0),
                    intent.getStringExtra("NEW_STATION_NAME"));
        }
    }

    public interface OnFeedUpdateListener {
        void onFeedUpdate(int stationId, String stationName);
    }
}

/*
 * Receives an in-process broadcast and passes the latest social content to a listener. doRegister
 * subscribes to INTENT_ACTION_DATA_RECEIVED through LocalBroadcastManager and doUnregister removes
 * that subscription, so each registration needs a matching unregistration. The payload travels
 * through the DataHolder singleton under the key content, not in the intent.
 */
package com.ixsavel.radio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.helpers.DataHolder;
import com.ixsavel.radio.interfaces.OnTimelineDataListener;

import java.lang.ref.WeakReference;

public class TimelineReceiver extends BroadcastReceiver {

    private static final String TAG = "TimelineReceiver";
    public static final String INTENT_ACTION_DATA_RECEIVED = "INTENT_ACTION_DATA_RECEIVED";
    public static final String INTENT_EXTRA_TAG = TAG;
    /**
     * Held weakly so that a registered receiver does not keep the listener alive; once the
     * listener is collected, broadcasts are ignored.
     */
    private final WeakReference<OnTimelineDataListener> mListenerRef;

    public TimelineReceiver(OnTimelineDataListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    public void doRegister(Context context) {
        Log.d(TAG, "Registering TimelineReceiver");
        LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter(INTENT_ACTION_DATA_RECEIVED));
    }

    public void doUnregister(Context context) {
        Log.d(TAG, "Unregistering TimelineReceiver");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListenerRef != null) {
            OnTimelineDataListener listener = mListenerRef.get();
            if (listener != null) {
                // The sender must store the object under this key before broadcasting, and it must
                // be a SocialContent or the cast throws.
                SocialContent content = (SocialContent) DataHolder.getInstance().retrieve("content");
                listener.onData(content);
            }
        }
    }
}

/*
 * Relays each local broadcast with the "stream_data_update" action to a listener as a bare
 * onStreamData call. No intent data is passed, so the listener must fetch the current stream data
 * itself. doRegister and doUnregister both go through LocalBroadcastManager for the given context.
 * The listener is held weakly, so the receiver never keeps it alive.
 */
package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class StreamDataChangedReceiver extends BroadcastReceiver {

    private static final String TAG = StreamDataChangedReceiver.class.getSimpleName();

    public static final String INTENT_ACTION_STREAM_DATA_UPDATE = "stream_data_update";

    /**
     * Interface to get stream data.
     */
    public interface OnStreamDataChangedListener {
        void onStreamData();
    }
 
    private final WeakReference<OnStreamDataChangedListener> mListenerRef;

    public StreamDataChangedReceiver(OnStreamDataChangedListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    public void doRegister(Context context) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_STREAM_DATA_UPDATE);
        lbm.registerReceiver(this, filter);
    }

    public void doUnregister(Context context) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(this);
    }

    /**
     * Any matching broadcast triggers the callback. If the listener has been collected, the
     * broadcast is ignored without logging.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        WeakReference<OnStreamDataChangedListener> listenerRef = mListenerRef;
        if (listenerRef != null) {
            OnStreamDataChangedListener listener = listenerRef.get();
            if (listener != null) {
                listener.onStreamData();
            }
        }
    }
}

package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Receives the changes of the network connection (lost, back, other network type).
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();

    private final WeakReference<OnNetworkStateChangedListener> mListenerRef;

    public NetworkStateReceiver(OnNetworkStateChangedListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    public void doRegister(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Log.d(TAG, "Receiver Registered!");
    }

    public void doUnregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OnNetworkStateChangedListener listener = mListenerRef.get();
        if (listener != null) {
            listener.onNetworkStateChanged(intent);
        }
    }

    public interface OnNetworkStateChangedListener {
        void onNetworkStateChanged(Intent networkIntent);
    }
}

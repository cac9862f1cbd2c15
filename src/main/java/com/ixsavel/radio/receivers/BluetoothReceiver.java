package com.ixsavel.radio.receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Receives the connecting and disconnecting of a Bluetooth audio (A2DP) device.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    private static final String TAG = BluetoothReceiver.class.getSimpleName();

    private final WeakReference<OnBluetoothChangedListener> mListenerRef;

    public BluetoothReceiver(OnBluetoothChangedListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    public void doRegister(Context context) {
        context.registerReceiver(this, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
    }

    public void doUnregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OnBluetoothChangedListener listener = mListenerRef.get();
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        Log.d(TAG, "Bluetooth audio state: " + state);
        if (listener != null) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                listener.onBluetoothStateChanged(OnBluetoothChangedListener.BluetoothState.CONNECTED);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                listener.onBluetoothStateChanged(OnBluetoothChangedListener.BluetoothState.DISCONNECTED);
            }
        }
    }

    public interface OnBluetoothChangedListener {
        enum BluetoothState {
            CONNECTED, DISCONNECTED
        }

        void onBluetoothStateChanged(BluetoothState state);
    }
}

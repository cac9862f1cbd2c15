package com.ixsavel.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Receives the plugging and unplugging of a wired headset.
 */
public class HeadsetStateReceiver extends BroadcastReceiver {

    private static final String TAG = HeadsetStateReceiver.class.getSimpleName();

    private final WeakReference<OnHeadsetStateChangedListener> mListenerRef;

    public HeadsetStateReceiver(OnHeadsetStateChangedListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    public void doRegister(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void doUnregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // the sticky state delivered on registering is not a change
        if (isInitialStickyBroadcast()) {
            return;
        }
        OnHeadsetStateChangedListener listener = mListenerRef.get();
        if (listener != null) {
            OnHeadsetStateChangedListener.HeadsetState state = intent.getIntExtra("state", 0) == 0
                    ? OnHeadsetStateChangedListener.HeadsetState.UNPLUGGED
                    : OnHeadsetStateChangedListener.HeadsetState.PLUGGED;
            Log.d(TAG, "Headset state: " + state);
            listener.onHeadsetStateChanged(state);
        }
    }

    public interface OnHeadsetStateChangedListener {
        enum HeadsetState {
            PLUGGED, UNPLUGGED
        }

        void onHeadsetStateChanged(HeadsetState state);
    }
}

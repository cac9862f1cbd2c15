/*
 * When run, calls the listener's onTrackingStop on the calling thread, then posts a StartNotifier
 * so onTrackingStart follows later on the main thread.
 */
package com.obleno.obfuscated.threading;

import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.adrequest.TrackingListener;

public class MainThreadRunnable implements Runnable {
    /**
     * Bound to the main looper at construction, so posts land on the main thread whatever thread
     * builds this object.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TrackingListener delegate = null;

    public class StartNotifier implements Runnable {
        public StartNotifier() {
        }

        @Override
        public void run() {
            MainThreadRunnable.this.delegate.onTrackingStart();
        }
    }

    public MainThreadRunnable(TrackingListener trackingListener) {
        this.delegate = trackingListener;
    }

    @Override
    public void run() {
        this.delegate.onTrackingStop();
        this.mainHandler.post(new StartNotifier());
    }
}

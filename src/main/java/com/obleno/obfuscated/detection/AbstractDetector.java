/*
 * Base for interaction detectors. It reads timing values from an EventAction config, forwards
 * events, errors and ad events to one DetectionListener, and shuts itself down. Subclasses supply
 * cleanup() and onTimeout(), and startInactivityTimer() either calls onTimeout() at once or
 * schedules it on a main-looper Handler. Only dispatchEvent hops to the main thread; the other
 * send methods call the listener on the caller's thread. stop() cancels pending handler work, runs
 * cleanup, reports onFinished and then detaches the listener, so later sends do nothing.
 */
package com.obleno.obfuscated.detection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.interaction.AdActionType;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.interactive.FinishedAction;
import com.obleno.sdk.OblenoAdEvent;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractDetector implements TimeListener {
    public final Context mContext;
    public final EventAction mConfig;
    public DetectionListener mListener;
    public Handler mHandler;
    /**
     * Set by stop(); stopIfNotStopped() checks it so a repeated stop request is skipped.
     */
    public AtomicBoolean mStopped = new AtomicBoolean();
    public int mExtendableTimeInMillis;
    public int mInitialInactivityTimeInMillis = 0;

    public FinishedAction mAdInfo;

    public abstract void cleanup();

    public AbstractDetector(Context context, EventAction config) {
        mContext = context;
        mConfig = config;

        mHandler = new Handler(Looper.getMainLooper());
        try {
            // Extendable time is read only when the config has no action or its action is not
            // SKIP_AD; otherwise it stays 0.
            boolean calculateExtendableTime = mConfig.action == null || mConfig.action.actionType != AdActionType.SKIP_AD;
            if (calculateExtendableTime) {
                // The subclass value is stored first, so it remains if the
                // 'extendableTimeInMillis' param below is absent or not a number, or if method is
                // null; a parsed param replaces it.
                mExtendableTimeInMillis = getExtendableTimeInMillis();
                mExtendableTimeInMillis = Integer.parseInt(mConfig.method.params.get("extendableTimeInMillis"));
            }
        } catch (Exception e) {
            // ignore
        }

        // A missing or non-numeric 'initialInactivityTimeInMillis' leaves 0, which makes
        // startInactivityTimer() call onTimeout() immediately.
        try {
            mInitialInactivityTimeInMillis = Integer.parseInt(mConfig.method.params.get("initialInactivityTimeInMillis"));
        } catch (Exception ignored) {
        }
        mAdInfo = mConfig.action;
    }

    /**
     * From a non-main thread the call goes through a new Handler rather than mHandler, so stop()
     * does not cancel it, but sendEvent then finds mListener null and does nothing.
     */
    public void dispatchEvent(final String eventName, final Map<String, String> params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mListener != null) {
                mListener.onEventWithParams(this, eventName, params);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendEvent(eventName, params);
                }
            });
        }
    }

    public final void sendEvent(String eventName, Map<String, String> params) {
        if (mListener != null) {
            mListener.onEventWithParams(this, eventName, params);
        }
    }

    public int getExtendableTimeInMillis() {
        // Override me in the children class if needed
        return 0;
    }

    public abstract void onTimeout();

    public final void notifyDetected() {
        dispatchEvent("detected", null);
    }

    /**
     * Zero fires onTimeout() synchronously, a positive value schedules it on mHandler after that
     * many milliseconds, and a negative value schedules nothing.
     */
    public final void startInactivityTimer() {
        if (mInitialInactivityTimeInMillis == 0) {
            onTimeout();
        } else if (mInitialInactivityTimeInMillis > 0) {
            Runnable detectorRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            };
            mHandler.postDelayed(detectorRunnable, mInitialInactivityTimeInMillis);
        }
    }

    @Override
    public void onTimeElapsed(long msElapsed) {
        // nothing to do, override for specific implementations
    }

    public final void sendEventWithConfig(String eventName) {
        if (mListener != null) {
            mListener.onEventWithConfig(this, eventName, mConfig.method);
        }
    }

    public final void sendError(String msg) {
        if (mListener != null) {
            mListener.onError(this, new Error(msg));
        }
    }

    public final void sendAdEvent(OblenoAdEvent.AdEventType adEventType) {
        if (mListener != null) {
            mListener.onAdEvent(this, adEventType);
        }
    }

    public final void stopIfNotStopped() {
        if (!mStopped.get()) {
            stop();
        }
    }

    /**
     * Pending mHandler callbacks, such as the inactivity timeout, are removed before cleanup() so
     * none fire afterwards, and the listener is cleared last so onFinished() still reaches it.
     */
    public final void stop() {
        mStopped.set(true);
        mHandler.removeCallbacksAndMessages(null);
        cleanup();
        if (mListener != null) {
            mListener.onFinished(this);
        }
        mListener = null;
    }
}

/*
 * Starts at most one geo-activation fetch at a time in response to detection events, spaced by a
 * cooldown. onEvent and onEventWithParams call activate, while the other listener callbacks do
 * nothing. activate first applies the time cooldown, then uses the shared running flag to start a
 * GeoActivationTask on a new thread, and that task clears the flag when it ends.
 */
package com.obleno.obfuscated.geo;

import com.obleno.obfuscated.detection.DetectionListener;
import com.obleno.obfuscated.detection.TimeListener;
import com.obleno.obfuscated.interactive.DetectedEvent;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.sdk.OblenoAdEvent;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GeoActivationTrigger implements DetectionListener {

    // ----------------------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------------------

    public GeoActivationCallback callback;
    public URL url;

    /**
     * Wall-clock time in ms of the last activate call that passed the cooldown; it starts at 0, so
     * the first call normally proceeds.
     */
    public long lastAttempt;
    public long cooldownMillis;
    public Thread thread;
    public final AtomicBoolean running = new AtomicBoolean(false);

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    public GeoActivationTrigger(GeoActivationCallback aCallback, URL aURL) {
        callback = aCallback;
        url = aURL;
        // The cooldown is read once here, so later settings changes do not reach an existing
        // trigger.
        cooldownMillis = SdkSettings.getInstance().getDynamicGeoActivation().cooldownMillis;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Internals
    // ----------------------------------------------------------------------------------------------------------------

    public void activate() {

        // Example with a 2000 ms cooldown: last attempt at 10000, a call at 11500 gives 1500 <
        // 2000 and returns, while a call at 12000 gives 2000 and proceeds.
        if ((System.currentTimeMillis()-lastAttempt) < cooldownMillis) {
            return;
        }

        // The timestamp is taken before the running check, so a call that finds a task still
        // running also restarts the cooldown.
        lastAttempt = System.currentTimeMillis();

        // Checking and setting under the lock keeps two concurrent calls from both starting a
        // thread; the task clears the flag without taking the lock.
        synchronized (running) {

            if (!running.get()) {
                running.set(true);
                thread = new Thread(new GeoActivationTask(this));
                thread.start();
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // DetectionListener
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public void onEvent(TimeListener timeListener, String event) {
        activate();
    }

    @Override
    public void onEventWithParams(TimeListener timeListener, String event, Map<String, String> params) {
        activate();
    }

    @Override
    public void onEventWithConfig(TimeListener timeListener, String event, DetectedEvent configInfo) {
    }

    @Override
    public void onAdEvent(TimeListener timeListener, OblenoAdEvent.AdEventType type) {
    }

    @Override
    public void onError(TimeListener timeListener, Error errorType) {
    }

    @Override
    public void onFinished(TimeListener timeListener) {
    }
}

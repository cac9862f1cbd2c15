/*
 * Callbacks an AbstractDetector uses to report plain or parameterised events, events carrying its
 * config's method, errors, ad events and its own finish, each passing the reporting detector as a
 * TimeListener.
 */
package com.obleno.obfuscated.detection;

import com.obleno.obfuscated.interactive.DetectedEvent;
import com.obleno.sdk.OblenoAdEvent;

import java.util.Map;

/**
 * Listener interface for detectors
 */
public interface DetectionListener {
    void onEvent(TimeListener detector, String eventName);

    void onEventWithParams(TimeListener detector, String eventName, Map<String, String> params);

    void onEventWithConfig(TimeListener detector, String eventName, DetectedEvent config);

    void onFinished(TimeListener detector);

    void onError(TimeListener detector, Error error);

    void onAdEvent(TimeListener detector, OblenoAdEvent.AdEventType eventType);
}

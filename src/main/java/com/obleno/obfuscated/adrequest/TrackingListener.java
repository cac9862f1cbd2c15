/*
 * Two no-argument callbacks, one for tracking start, one for stop.
 */
package com.obleno.obfuscated.adrequest;

public interface TrackingListener {
    void onTrackingStart();
    void onTrackingStop();
}

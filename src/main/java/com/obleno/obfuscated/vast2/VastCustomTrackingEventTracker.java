package com.obleno.obfuscated.vast2;

// A <Tracking> URL of an Extension's CustomTracking; kept in the same event lists as the creative's own ones.
public class VastCustomTrackingEventTracker extends VastTrackingEventTracker {

    public VastCustomTrackingEventTracker(String url, String id) {
        super(url, id);
    }
}

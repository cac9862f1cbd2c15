package com.obleno.obfuscated.vast2;

import com.obleno.obfuscated.tracking.Tracker;

// A VAST <Tracking event="..."> URL of a creative's TrackingEvents.
public class VastTrackingEventTracker extends Tracker {

    public VastTrackingEventTracker(String url, String id) {
        super(url, id);
    }
}

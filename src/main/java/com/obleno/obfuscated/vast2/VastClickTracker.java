package com.obleno.obfuscated.vast2;

import com.obleno.obfuscated.tracking.Tracker;

// A VAST <ClickTracking> URL.
public class VastClickTracker extends Tracker {

    public VastClickTracker(String url, String id) {
        super(url, id);
    }
}

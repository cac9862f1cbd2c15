package com.obleno.obfuscated.vast2;

import com.obleno.obfuscated.tracking.Tracker;

// A VAST <Impression> URL.
public class VastImpressionTracker extends Tracker {

    public VastImpressionTracker(String url, String id) {
        super(url, id);
    }
}

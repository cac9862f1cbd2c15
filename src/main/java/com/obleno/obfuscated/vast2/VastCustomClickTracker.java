package com.obleno.obfuscated.vast2;

import com.obleno.obfuscated.tracking.Tracker;

// A VAST <CustomClick> URL.
public class VastCustomClickTracker extends Tracker {

    public VastCustomClickTracker(String url, String id) {
        super(url, id);
    }
}

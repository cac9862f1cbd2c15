package com.obleno.obfuscated.vast2;

import com.obleno.obfuscated.tracking.Tracker;

// A VAST <Error> URL of an inline ad or of a wrapper.
public class VastErrorTracker extends Tracker {
    public boolean fromWrapper;

    public VastErrorTracker(String url, String id, boolean fromWrapper) {
        super(url, id);
        this.fromWrapper = fromWrapper;
    }
}

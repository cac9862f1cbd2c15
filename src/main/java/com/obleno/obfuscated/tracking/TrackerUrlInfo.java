/*
 * Payload for a malformed-URL log entry, holding only the tracker's current URL.
 */
package com.obleno.obfuscated.tracking;

import java.util.HashMap;

public class TrackerUrlInfo extends HashMap<String, Object> {
    public final Tracker tracker;

    public TrackerUrlInfo(Tracker tracker) {
        this.tracker = tracker;
        put("trackLoaderURL", tracker.currentUrl);
    }
}

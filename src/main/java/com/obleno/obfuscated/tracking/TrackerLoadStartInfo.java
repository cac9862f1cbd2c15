/*
 * Builds the payload for the start of a request, holding only the tracker's current URL.
 */
package com.obleno.obfuscated.tracking;

import java.util.HashMap;

public class TrackerLoadStartInfo extends HashMap<String, Object> {
    public final Tracker tracker;

    public TrackerLoadStartInfo(Tracker tracker) {
        this.tracker = tracker;
        put("trackLoaderURL", tracker.currentUrl);
    }
}

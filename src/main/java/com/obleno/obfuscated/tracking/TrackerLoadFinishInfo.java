/*
 * Builds the success log payload: the tracker's current URL and the milliseconds elapsed since
 * startTime, measured when this map is created.
 */
package com.obleno.obfuscated.tracking;

import java.util.HashMap;

public class TrackerLoadFinishInfo extends HashMap<String, Object> {
    public final Tracker tracker;
    public final long startTime;

    public TrackerLoadFinishInfo(Tracker tracker, long startTime) {
        this.tracker = tracker;
        this.startTime = startTime;
        put("trackLoaderURL", tracker.currentUrl);
        put("duration", System.currentTimeMillis() - startTime);
    }
}

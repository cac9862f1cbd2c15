/*
 * Builds the failure log payload for one request: the tracker's URL, the milliseconds since
 * startTime when the map is built, and the response code, which is 0 when none was read.
 */
package com.obleno.obfuscated.tracking;

import java.util.HashMap;

public class TrackerLoadErrorInfo extends HashMap<String, Object> {
    public final Tracker tracker;
    public final long startTime;
    public final int errorCode;

    public TrackerLoadErrorInfo(Tracker tracker, long startTime, int errorCode) {
        this.tracker = tracker;
        this.startTime = startTime;
        this.errorCode = errorCode;
        put("trackLoaderURL", tracker.currentUrl);
        put("duration", System.currentTimeMillis() - startTime);
        put("errorCode", errorCode);
    }
}

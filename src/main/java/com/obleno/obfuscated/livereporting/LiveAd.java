package com.obleno.obfuscated.livereporting;

import java.util.List;
import java.util.Map;

// An ad of the live-reporting VAST: its stream position and duration (ms) and its tracker URLs by stream position.
public class LiveAd {
    public long start;
    public long duration;
    public Map<Long, List<String>> trackers;
    public String adId;

    public LiveAd(long start, long duration, Map<Long, List<String>> trackers, String adId) {
        this.start = start;
        this.duration = duration;
        this.trackers = trackers;
        this.adId = adId;
    }
}

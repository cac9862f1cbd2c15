/*
 * Posts the tracker's position check to run when playback reaches the list's first timestamp. A
 * first entry of 12000 at position 9500 gives a 2500 ms delay.
 */
package com.obleno.obfuscated.tracking2;

import java.util.List;

public class ImpressionBatchTask implements Runnable {
    public final ImpressionTracker tracker;
    public final List timestamps;

    public ImpressionBatchTask(ImpressionTracker impressionTracker, List list) {
        this.tracker = impressionTracker;
        this.timestamps = list;
    }

    @Override
    public void run() {
        this.tracker.handler.postDelayed(this.tracker.checkRunnable, ((Long) this.timestamps.get(0)).longValue() - this.tracker.player.getCurrentPosition());
    }
}

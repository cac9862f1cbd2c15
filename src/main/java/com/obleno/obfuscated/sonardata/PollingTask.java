package com.obleno.obfuscated.sonardata;

import java.util.TimerTask;

public class PollingTask extends TimerTask {
    public final SensorCollector collector;

    public PollingTask(SensorCollector collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        SensorCollector.checkMusicIdle(collector);
        long execTime = System.currentTimeMillis() - this.scheduledExecutionTime();
        // Uploads only when this run started less than half a period late, e.g. a 60000 ms period
        // tolerates up to 29999 ms of lateness.
        if (execTime < collector.collectionPeriod / 2) {
            collector.uploadData();
        }
    }
}

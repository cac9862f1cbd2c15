package com.obleno.obfuscated.sonardata;

import com.obleno.obfuscated.sonar.SonarManager;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.HashMap;

public class SensorUploadTask implements Runnable {

    public final SensorCollector collector;
    public final HashMap data;

    public SensorUploadTask(SensorCollector collector, HashMap data) {
        this.collector = collector;
        this.data = data;
    }

    /**
     * Sends session info as a polling request, adding data under adInfos when it is not null.
     * Exceptions are logged so the pool thread keeps running.
     */
    @Override
    public void run() {
        try {
            HashMap<String, Object> request = DeviceInfo.getSessionInfo(this.collector.context);
            HashMap infos = this.data;
            if (infos != null) {
                request.put("adInfos", infos);
            }
            SonarManager.sendRequest(SonarCategory.POOLING, request);
        } catch (Exception exception) {
            TextUtils2.logExceptionDetails(exception, TextUtils2.builderOf("startCollectingPollingSonarData() exception="), LoggingBehavior.ERRORS, this.collector.logTag);
        }
    }
}

// Stand-in for AWS Mobile Analytics (aws-android-sdk-mobileanalytics, not served): an event with the
// attributes and metrics that SdkMonitor adds.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String eventType;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Double> metrics = new HashMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        metrics.put(name, value);
    }

    @Override
    public String toString() {
        return eventType + " " + attributes + " " + metrics;
    }
}

// Stand-in for AWS Mobile Analytics (aws-android-sdk-mobileanalytics, not served): the delivery option that
// MobileAnalyticsTracker sets.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {
    private boolean allowsWANDelivery = true;

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        this.allowsWANDelivery = allowsWANDelivery;
        return this;
    }
}

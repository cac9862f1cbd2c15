package com.obleno.sdk;

import android.location.Criteria;

/**
 * The configuration given to the SDK at its initialisation.
 */
public class OblenoSDKConfig {

    /**
     * How the SDK reads the device's location.
     */
    public static class LocationParameters {
        private final long updateInterval;
        private final Criteria criteria;

        /**
         * @param updateInterval The interval of the location updates in milliseconds; a negative value turns them off.
         * @param criteria The criteria for choosing the location provider.
         */
        public LocationParameters(long updateInterval, Criteria criteria) {
            this.updateInterval = updateInterval;
            this.criteria = criteria;
        }

        public long getUpdateInterval() {
            return updateInterval;
        }

        public Criteria getCriteria() {
            return criteria;
        }
    }

    /**
     * The location settings; <code>NULL</code> turns the location off.
     */
    public LocationParameters locationParameters = null;

    /**
     * The interval of the metrics pings in seconds.
     */
    public int metricsPingInterval = 60;

    /**
     * Turns off the collection of profile data.
     */
    public boolean profileDataDisable = false;

    /**
     * The GDPR consent string of the listener; <code>NULL</code> if consent was not asked.
     */
    public String gdprConsentValue = null;
}

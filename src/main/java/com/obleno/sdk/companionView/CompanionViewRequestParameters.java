/*
 * Holds the zone IDs, the always-display flag and an extra exposure time for one companion
 * request, and builds them through one static factory.
 */
package com.obleno.sdk.companionView;

/**
 * Parameters for a request to the CompanionView.
 */
public class CompanionViewRequestParameters {

    /**
     * Zone Id
     */
    public String zoneId = "";
    public String fallbackZoneId = "";
    public boolean alwaysDisplayAds = false;
    public long extraExposureTime;
    /**
     * Set to the largest long value; nothing in this class reads it.
     */
    static public final long MAX_EXPOSURE = Long.MAX_VALUE;

    /**
     * Creates request parameters.
     */
    public static CompanionViewRequestParameters createRequestParameters(String zoneId, String fallbackZoneId, boolean alwaysDisplayAds, long extraExposureTime){
        // Each call builds a new instance and stores the arguments as given, so a null zone ID
        // replaces the empty-string default.
        CompanionViewRequestParameters requestParameters = new CompanionViewRequestParameters();
        requestParameters.zoneId = zoneId;
        requestParameters.fallbackZoneId = fallbackZoneId;
        requestParameters.alwaysDisplayAds = alwaysDisplayAds;
        requestParameters.extraExposureTime = extraExposureTime;
        return requestParameters;
    }

}

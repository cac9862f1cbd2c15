package com.obleno.sdk;

import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.interactiveAds.InteractiveAdData;

/**
 * The interface which describes the ad information.
 */
public interface AdData
{
    /**
     * This enum describes the different ad kinds.
     */
    public enum AdDeliveryType {
        /**
         * The client side ad type.
         */
        CLIENT_SIDE,

        /**
         * The server side ad type.
         */
        SERVER_SIDE
    };

    /**
     * Retrieves the ad's id.
     *
     * @return The ad's id.
     */
    public String getAdID();

    /**
     * The ad duration in milliseconds.
     *
     * @return The ad duration.
     */
    public long getDurationMilliseconds();

    /**
     * The originial AdResponse from the DSP.
     *
     * @return The originial AdResponse object.
     */
    public AdResponse getAdResponse();

    /**
     * The OblenoContext added to the DSP request.
     *
     * @return The OblenoContext added to the DSP request.
     */
    public String getOblenoContext();

    /**
     * The ZoneID associated with an ad break.
     *
     * @return The ZoneID associated with an ad break.
     */
    public String getCompanionZoneId();

    /**
     * If the ad has a companion banner.
     *
     * @return Whether the ad has a companion banner.
     */
    public boolean hasCompanionBanner();

    /**
     * Returns whether the ad is interactive.
     *
     * @return Whether the ad is an interactive ad.
     */
    public boolean isInteractiveAd();

    /**
     * Returns the ad data of an interactive ad, wrapped into a custom object in case the ad is interactive.
     *
     * @return The ad data of an interactive ad.
     */
    public InteractiveAdData getInteractiveAdData();


    /**
     * Returns the type of the ad delivery.
     *
     * @return The ad type: CLIENT_SIDE or SERVER_SIDE.
     */
    public AdDeliveryType getAdType();


}

package com.obleno.sdk;

/**
 * The interface which describes an ad event
 */
public interface OblenoAdEvent {

    /**
     * Get the type of the ad event
     *
     * @return The type of event
     */
    AdEventType getType();

    /**
     * Get the ad information
     *
     * @return    a AdData object holding the ad information
     */
    AdData getAdData();

    /**
     * Inserting a constant before others shifts their ordinal(). Any code relying on ordinals
     * depends on this order.
     */
    public enum AdEventType {
        /**
         * The event raised when asset playback has been paused
         */
        PAUSED,

        /**
         * The event raised when asset playback has been resumed
         */
        RESUMED,

        /**
         * The event raised when an ad playback has been started
         */
        STARTED,

        /**
         * The event raised when an ad impression is registered
         */
        IMPRESSION,

        /**
         * The event raised when an ad click has been generated
         */
        CLICKED,

        /**
         * The event raised when an ad finished playback and it is in complete state
         */
        COMPLETED,

        /**
         * The event raised when the first quartile of the ad has been reached during playback
         */
        FIRST_QUARTILE,

        /**
         * The event raised when the mid part of the ad has been reached during playback
         */
        MIDPOINT,

        /**
         * The event raised when the third quartile of the ad has been reached during playback
         */
        THIRD_QUARTILE,

        /**
         * The event raised when a tap has been generated on an ad
         */
        TAPPED,
        /**
         * The event raised when an ad has been loaded and is ready for playback.
         */
        LOADED,
        /**
         * The event raised when an ad break has been detected.
         */
        AD_BREAK_STARTED,
        /**
         * The event raised when an ad break has ended and the content resumed.
         */
        AD_BREAK_ENDED,
        INTERACTION_DETECTED,

        SPEECH_RECORDING_STARTED,
        SPEECH_RECORDING_ENDED,
        /**
         * The event raised when an ad is skipped during playback.
         */
        AD_SKIPPED,
        /**
         * The event raised when the user extends the ad duration during ad playback.
         */
        INTERACTION_AD_EXTENDED,
        INTERACTION_AD_EXTENDED_FINISHED
    }

    /**
     * It has a single method, so a lambda can implement it. Type and ad data both come from the
     * event passed in.
     */
    public interface AdEventListener {
        void onAdEvent(OblenoAdEvent event);
    }
}

package com.obleno.sdk.companionView;

/**
 * The listener for receiving companion view events.
 * Subclasses override the callbacks they are interested in.
 */
public class OblenoCompanionListener {

    /**
     * Called when the OblenoCompanionView loaded its ad successfully.
     *
     * @param companionView the ad model, can be tracked with its zoneID.
     */
    public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {}

    /**
     * Called when the OblenoCompanionView failed to load an ad.
     *
     * @param companionView The ad model, can be tracked with its zoneID.
     * @param errorCode The error code.
     * @param errorMessage The error message.
     */
    public void onCompanionViewDidFailToDisplay(OblenoCompanionView companionView, String errorCode, String errorMessage) {}

    /**
     * The function is responding to the event when the user is intercting with the companions ad
     *
     * @param companionView The ad model, can be tracked with its zoneID.
     * @param companionUrl The companion view url.
     * @return If the SDK shall override, return true.
     */
    public boolean shouldOverrideCompanionClickThroughUrl(OblenoCompanionView companionView, String companionUrl) {
        // The default is false for every URL. This class is concrete with empty callbacks, so
        // subclasses override only what they need. Returning true here asks for the override the
        // doc above describes.
        return false;
    }

    /**
     * Called when the OblenoCompanionView has been removed from the session, or the context was no longer associated to it.
     *
     * @param companionView The companionView
     */
    public void onCompanionViewOutOfContext(OblenoCompanionView companionView) {}

    /**
     * Called when the OblenoCompanionView will start loading an ad from the ad server.
     *
     * @param companionView the ad model, can be tracked with its zoneID.
     */
    public void onCompanionViewWillLoadAd(OblenoCompanionView companionView) {}
}

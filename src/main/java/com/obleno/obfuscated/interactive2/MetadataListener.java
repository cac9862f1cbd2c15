package com.obleno.obfuscated.interactive2;

import com.obleno.sdk.MetadataConnectionListener;
import com.obleno.sdk.MetadataItem;

import java.util.List;
import java.util.Map;

/**
 * Listens to the stream's metadata connection for the interactive ads: keeps the listening session id of the
 * stream's details, which AdSessionManager.getReconnectStreamUrl() puts in the URL that skips past an ad.
 */
public class MetadataListener implements MetadataConnectionListener {
    public final InteractiveAdsController controller;

    public MetadataListener(InteractiveAdsController controller) {
        this.controller = controller;
    }

    @Override
    public void onMetadata(List<MetadataItem> metadata) {
        // the ad breaks of the metadata reach the controller through the session (OblenoSDK.onMetadata)
    }

    @Override
    public void onReceivedDetailsInfo(Map<String, String> details) {
        if (details.containsKey("listeningSessionID")) {
            this.controller.currentSessionId = details.get("listeningSessionID");
        }
    }
}

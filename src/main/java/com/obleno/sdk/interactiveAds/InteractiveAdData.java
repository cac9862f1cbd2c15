package com.obleno.sdk.interactiveAds;

import com.obleno.obfuscated.interactive.EventList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * The interactive part of an ad: when its call to action starts, and where the player goes on when the ad is
 * skipped or extended.
 */
public class InteractiveAdData {

    /**
     * The offset of the call to action in the ad, in seconds; negative when the ad has none.
     */
    public long offsetCTAInSeconds = -1;

    public URL reconnectStreamURL;

    public URL selectedMediaFileURLToPlay;

    public InteractiveAdData(EventList eventList, Map<String, String> interactiveParams, String reconnectUrl) {
        if (eventList != null && eventList.events.size() > 0) {
            long offsetMillis = 0;
            try {
                offsetMillis = Long.parseLong(eventList.events.get(0).method.params.get("initialInactivityTimeInMillis"));
            } catch (Exception ignored) {
            }
            if (offsetMillis >= 0) {
                this.offsetCTAInSeconds = offsetMillis / 1000;
            }
        }
        this.reconnectStreamURL = toURL(reconnectUrl);
        this.selectedMediaFileURLToPlay = toURL(interactiveParams != null ? interactiveParams.get("mediaFileURL") : null);
    }

    /**
     * The stream URL to play when the ad is skipped or its extension has finished.
     *
     * @return The reconnect URL, or <code>NULL</code>.
     */
    public URL getReconnectStreamURL() {
        return this.reconnectStreamURL;
    }

    /**
     * The media file that extends the ad after an interaction.
     *
     * @return The media file URL, or <code>NULL</code>.
     */
    public URL getSelectedMediaFileURLToPlay() {
        return this.selectedMediaFileURLToPlay;
    }

    private static URL toURL(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}

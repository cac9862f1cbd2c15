package com.obleno.obfuscated.addata;

import com.obleno.obfuscated.ad.MediaAdResponse;
import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.InteractiveAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad break: a client-side ad (from an AdResponse) or a server-side break announced in the stream metadata (adwData).
 */
public class AdBreak implements AdData {

    public static class DirectSelection {
        public String url;
    }

    public String id;
    // milliseconds
    public long duration;
    public String adSessionId;
    public String companionZoneId;
    public String zoneId;
    public String skipAdValue;
    public boolean companionBanner;
    public boolean interactive;
    public ArrayList<CompanionAd> companionAds;
    public AdResponse adResponse;
    public AdData.AdDeliveryType deliveryType;
    public DirectSelection directSelection = new DirectSelection();
    public EventList eventList;
    public Map<String, String> interactiveParams = new HashMap<>();
    public String reconnectUrl;

    /**
     * Reads the adwData payload of the stream metadata: base64 (or "gzip_" + base64) of a JSON object
     * {"id", "duration" (ms), "context", "companionZoneId", "companionBanner", "skipAdValue", "interactive", "directSelectionUrl"}.
     */
    public static AdBreak fromString(String adwData) {
        JSONObject json;
        try {
            json = new JSONObject(InteractiveAdsUtils.decodeBase64OrGzip(adwData));
        } catch (JSONException e) {
            TextUtils2.logException(e, TextUtils2.builderOf("Could not read adwData with reason: "), LoggingBehavior.ERRORS, "AdBreak");
            return null;
        }
        AdBreak adBreak = new AdBreak();
        adBreak.deliveryType = AdDeliveryType.SERVER_SIDE;
        adBreak.id = json.optString("id", null);
        adBreak.duration = json.optLong("duration");
        adBreak.adSessionId = json.optString("context", null);
        adBreak.companionZoneId = json.optString("companionZoneId", null);
        adBreak.companionBanner = json.optBoolean("companionBanner");
        adBreak.skipAdValue = json.optString("skipAdValue", null);
        adBreak.interactive = json.optBoolean("interactive");
        adBreak.directSelection.url = json.optString("directSelectionUrl", null);
        return adBreak;
    }

    public static AdBreak fromAdResponse(AdResponse response) {
        AdBreak adBreak = new AdBreak();
        adBreak.deliveryType = AdDeliveryType.CLIENT_SIDE;
        adBreak.adResponse = response;
        adBreak.id = response.adID;
        adBreak.duration = response.duration * 1000L;
        adBreak.adSessionId = response.context;
        if (response instanceof MediaAdResponse) {
            adBreak.companionAds = ((MediaAdResponse) response).trackingEvents;
            adBreak.eventList = ((MediaAdResponse) response).adConfig;
        }
        return adBreak;
    }

    public DirectSelection getDirectSelection() {
        return directSelection;
    }

    public CompanionAd getCompanionAd() {
        return companionAds != null && companionAds.size() > 0 ? companionAds.get(0) : null;
    }

    public void setReconnectUrl(String url) {
        reconnectUrl = url;
    }

    public void addInteractiveParams(Map params) {
        interactiveParams.putAll(params);
    }

    public void setEventList(EventList eventList) {
        this.eventList = eventList;
    }

    @Override
    public String getAdID() {
        return id;
    }

    @Override
    public long getDurationMilliseconds() {
        return duration;
    }

    @Override
    public AdResponse getAdResponse() {
        return adResponse;
    }

    @Override
    public String getOblenoContext() {
        return adSessionId;
    }

    @Override
    public String getCompanionZoneId() {
        return companionZoneId;
    }

    @Override
    public boolean hasCompanionBanner() {
        return companionBanner || getCompanionAd() != null;
    }

    @Override
    public boolean isInteractiveAd() {
        return interactive || (eventList != null && eventList.events.size() > 0);
    }

    @Override
    public InteractiveAdData getInteractiveAdData() {
        return isInteractiveAd() ? new InteractiveAdData(eventList, interactiveParams, reconnectUrl) : null;
    }

    @Override
    public AdDeliveryType getAdType() {
        return deliveryType;
    }
}

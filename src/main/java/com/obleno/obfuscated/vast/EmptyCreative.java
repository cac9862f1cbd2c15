package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.ads.AdCreative;
import com.obleno.obfuscated.request.AdRequest;

import java.util.ArrayList;

/**
 * A parser that always yields one placeholder creative, whatever the request.
 */
public class EmptyCreative extends AdParser {

    /**
     * Builds a list holding one placeholder creative with display mode "empty".
     *
     * @param adRequest the request; not used
     * @return a list with the single empty creative
     */
    @Override
    public ArrayList<AdCreative> buildAds(AdRequest adRequest) {
        AdCreative adCreative = new AdCreative();
        adCreative.displayMode = "empty";
        adCreative.trackers = new ArrayList<>();
        adCreative.label = "";
        adCreative.extensions = new ArrayList<>();
        adCreative.attachments = new ArrayList<>();
        // Adds one entry to pendingEvents. mediaAd and trackingUrls stay null, so consumers must
        // handle null.
        adCreative.pendingEvents.add("");
        adCreative.mediaAd = null;
        adCreative.trackingUrls = null;
        ArrayList<AdCreative> creatives = new ArrayList<>();
        creatives.add(adCreative);
        return creatives;
    }
}

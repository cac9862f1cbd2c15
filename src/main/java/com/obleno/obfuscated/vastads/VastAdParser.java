/*
 * Turns one ad element into a single AdCreative by wrapping it as an InlineVastAd and copying that
 * ad's trackers, extensions, companions and texts into the creative's fields.
 */
package com.obleno.obfuscated.vastads;

import com.obleno.obfuscated.ads.AdCreative;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.vast.AdElement;
import com.obleno.obfuscated.vast.AdParser;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class VastAdParser extends AdParser {
    public AdElement vastAd;

    public VastAdParser(Element description) {

        // Always builds an InlineVastAd, so companion objects are not created.
        vastAd = new InlineVastAd(description);
    }

    @Override
    public ArrayList buildAds(AdRequest request) {
        AdCreative creative = new AdCreative();
        creative.trackingUrls = vastAd.buildRenditions(request);

        creative.mediaAd = vastAd.buildAdParameters(request);
        creative.trackers = vastAd.getTrackingEvents();
        creative.label = vastAd.getContentType();

        creative.selectedIndex = vastAd.getNonLinearDuration();
        creative.extensions = vastAd.getExternalImpressions();
        // The same getAdSystem value is added to pendingEvents and is later assigned to clickUrl.
        creative.pendingEvents.add(vastAd.getAdSystem());

        creative.mediaType = XmlUtils.getTextContent((Element) vastAd.getExtensions());

        creative.attachments = vastAd.getLinearAds();

        creative.eventList = vastAd.getCompanions();
        creative.companionAds = vastAd.extensions;
        creative.adId = vastAd.adId;

        creative.clickUrl = vastAd.getAdSystem();
        String adTitle = XmlUtils.getFirstNonEmptyText(vastAd.xml, "AdTitle");
        // The title is set only when some AdTitle has non-empty text, and it is then read from the
        // first AdTitle element.
        if (adTitle != null && InteractiveAdsUtils.isNonEmptyString(adTitle)) {
            creative.title = vastAd.xml.getElementsByTagName("AdTitle").item(0).getTextContent();
        } else {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.a", "There is no AdSystem!");
            creative.title = null;
        }
        ArrayList<AdCreative> creatives = new ArrayList<>();

        creatives.add(creative);

        // The list always holds exactly one creative.
        return creatives;
    }
}

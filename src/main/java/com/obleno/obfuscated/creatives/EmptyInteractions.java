/*
 * Describes a media creative that offers only click tracking, with empty impression and custom
 * click lists. Each getter fills its field on the first call and returns the cached value
 * afterwards. Click trackers come from the ClickTracking entries under VideoClicks, and tracking
 * events are parsed from the element and then merged.
 */
package com.obleno.obfuscated.creatives;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.vast2.VastClickTracker;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.vastads.VastAdBase;
import com.obleno.obfuscated.vast.MediaCreative;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EmptyInteractions extends MediaCreative {
    public EmptyInteractions(Element clientElement, String zone, Element creativeElement) {
        this.adElement = clientElement;
        this.creativeElement = creativeElement;
        this.zone = zone;
    }

    @Override
    public ArrayList<String> getImpressionUrls() {
        // An empty list is created once, so callers never get null.
        if (this.impressionUrls == null) {
            this.impressionUrls = new ArrayList<>();
        }
        return this.impressionUrls;
    }

    @Override
    public ArrayList<Tracker> getClickTrackings() {
        // Built once; an element without VideoClicks or without ClickTracking entries leaves the
        // list empty.
        if (this.clickTrackings == null) {
            this.clickTrackings = new ArrayList<>();
            Element childElement = XmlUtils.getChildElement(this.adElement, "VideoClicks");
            if (childElement != null) {
                NodeList nodeListOptional = XmlUtils.getNodeListOptional(childElement, "ClickTracking");
                if (nodeListOptional != null) {
                    for (int i = 0; i < nodeListOptional.getLength(); i++) {
                        Element element = (Element) nodeListOptional.item(i);
                        if (InteractiveAdsUtils.isNonEmptyString(element.toString())) {
                            // Each tracker takes the element's text as its URL and its id
                            // attribute, which DOM getAttribute returns as an empty string when
                            // the attribute is absent.
                            this.clickTrackings.add(new VastClickTracker(XmlUtils.getTextContent(element), element.getAttribute("id")));
                        } else {
                            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.i.d", "No url for clicktracking");
                        }
                    }
                }
            }
        }
        return this.clickTrackings;
    }

    @Override
    public ArrayList<Tracker> getCustomClicks() {
        if (this.customClicks == null) {
            this.customClicks = new ArrayList<>();
        }
        return this.customClicks;
    }

    @Override
    public HashMap<String, Object> getTrackingEvents() {
        if (this.trackingEvents == null) {
            // Parsed once from adElement, then passed through the inherited mergeTrackingEvents
            // before it is cached.
            this.trackingEvents = VastAdBase.parseTrackingEvents(this.adElement);
            this.trackingEvents = mergeTrackingEvents(this.trackingEvents);
        }
        return this.trackingEvents;
    }
}

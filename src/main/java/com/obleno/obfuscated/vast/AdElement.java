/*
 * Wraps one Ad XML element and turns its parsed creatives into the media parameters and renditions
 * that CompositeAd merges into each child ad. The constructor stores the element and its id. The
 * tag accessors read child elements of that stored element. Several other accessors only log an
 * error and return a fallback: -1, an empty string, null or an empty list. buildAdParameters reads
 * the first entry of linearChildren and buildRenditions reads every entry of nonLinearChildren, so
 * both lists must be filled before either build method runs.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.ads.AdExtension;
import com.obleno.obfuscated.ads.MediaAd;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.vastads.InlineVastAd;
import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.counter.Counter;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdElement {
    /**
     * The Ad element given to the constructor; getExtensions and getAdSystem read it directly, so
     * it must be non-null before they are called.
     */
    public Element xml;
    public String adSystemName;
    public String adId;
    public int duration;

    /**
     * buildAdParameters casts index 0 to MediaCreative, so entries here must be of that type.
     */
    public ArrayList<Creative> linearChildren = new ArrayList();
    /**
     * buildRenditions casts each entry to InteractiveCreative, so every entry must be of that
     * type.
     */
    public ArrayList<Creative> nonLinearChildren = new ArrayList();

    public EventList companions;

    public ArrayList<Tracker> linearAds;
    public ArrayList<Tracker> nonLinearAds;
    public ArrayList<CompanionAd> extensions = new ArrayList();

    /**
     * With a null element only an error is logged, and adId stays null.
     */
    public AdElement(Element element) {
        this.xml = element;
        if (element != null) {
            String str = element.getAttribute("id");
            // DOM getAttribute returns an empty string for an absent attribute, so both a missing
            // and a blank id become "-".
            if (str == null || str.equals("")) {
                str = "-";
            }
            this.adId = str;
            return;
        }
        Logger.log(LoggingBehavior.ERRORS, "a", "adXml is null");
    }

    public EventList getCompanions() {
        throw null;
    }

    public ArrayList<Tracker> getLinearAds() {
        throw null;
    }

    public ArrayList<Tracker> getTrackingEvents() {
        throw null;
    }

    /**
     * The -1 sentinel becomes the merged duration in CompositeAd.buildAds whenever the child ad's
     * own duration is not positive.
     */
    public int getMaxNonLinearDuration() {
        Logger.log(LoggingBehavior.ERRORS, "a", "252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
        return -1;
    }

    /**
     * Returns an empty list rather than null, so CompositeAd can pass it to mergeLists alongside
     * the child's extensions.
     */
    public ArrayList<Tracker> getExternalImpressions() {
        Logger.log(LoggingBehavior.ERRORS, "a", "External tag impression requested from an ad (VAST) which is not implementing it");
        return new ArrayList();
    }

    /**
     * Returns null when no Extensions element exists anywhere under the ad; otherwise returns the
     * Extension nodes that XmlUtils.getNodeList finds under an Extensions element.
     */
    public NodeList getExtensions() {
        if (this.xml.getElementsByTagName("Extensions") == null || this.xml.getElementsByTagName("Extensions").getLength() <= 0) {
            return null;
        }
        return XmlUtils.getNodeList((Element) this.xml.getElementsByTagName("Extensions").item(1), "Extension", true);
    }

    /**
     * The value is first checked with getFirstNonEmptyText, and the returned text is then read
     * from the first AdSystem element. On null or blank text it returns null, and CompositeAd
     * still appends that null to the merged pendingEvents list.
     */
    public String getAdSystem() {
        String s = "AdSystem";
        String name = XmlUtils.getFirstNonEmptyText(this.xml, s);
        if (name != null && InteractiveAdsUtils.isNonEmptyString(name)) {
            name = this.xml.getElementsByTagName(s).item(0).getTextContent();
            return name;
        } else {
            Logger.log(LoggingBehavior.ERRORS, "a", "There is no AdSystem!");
            return null;
        }
    }

    public String getContentType() {
        Logger.log(LoggingBehavior.ERRORS, "a", "286 Override!");
        return "";
    }

    public int getNonLinearDuration() {
        Logger.log(LoggingBehavior.ERRORS, "a", "286 Override!");
        return -1;
    }

    public String getDescription() {
        Logger.log(LoggingBehavior.ERRORS, "a", "279 Override!");
        return null;
    }

    /**
     * Returns null when there is no linear creative. Otherwise the fields are filled from the
     * first MediaCreative in this pairing: urls from getImpressionUrls, trackingEvents from
     * getClickTrackings, impressions from getCustomClicks, duration from getAdPosition and
     * extensionValues from getTrackingEvents. CompositeAd appends the first three lists to the
     * child's media ad and merges extensionValues as a map.
     */
    public MediaAd buildAdParameters(AdRequest request) {
        if (this.linearChildren.size() > 0) {
            MediaAd rv = new MediaAd();
            MediaCreative mc = (MediaCreative) this.linearChildren.get(0);
            // Media files are copied only when the list is non-empty; otherwise mediaFiles keeps
            // whatever MediaAd starts with.
            if (mc.getMediaFiles() != null && mc.getMediaFiles().size() > 0) {
                rv.mediaFiles = mc.getMediaFiles();
            }
            XmlUtils.getFirstNonEmptyText(mc.adElement, "AdParameters");
            rv.urls = mc.getImpressionUrls();
            rv.trackingEvents = mc.getClickTrackings();
            rv.impressions = mc.getCustomClicks();
            rv.duration = mc.getAdPosition();
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.e", "Non obleno creative was asked for sessionId");
            rv.extensionValues = mc.getTrackingEvents();
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.e", "Non obleno creative vas asked for visitor cookie!");
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.e", "Non obleno creative was asked for zone");
            String creativeId = mc.creativeId;
            return rv;
        }
        return null;
    }

    /**
     * Returns null when nonLinearChildren is empty; otherwise returns one AdExtension per
     * non-linear creative, in list order.
     */
    public ArrayList<AdExtension> buildRenditions(AdRequest request) {
        ArrayList<AdExtension> rv = null;
        if (this.nonLinearChildren.size() > 0) {
            ArrayList<Creative> bestRenditions = this.nonLinearChildren;
            int i = 0;
            if (bestRenditions.size() == 0) {
                int duration = 100000;
                int appropriateRec;
                if (this instanceof InlineVastAd) {
                    appropriateRec = 0;
                    for (int i2 = 0; i2 < this.nonLinearChildren.size(); i2++) {
                        int idx = ((InteractiveCreative) this.nonLinearChildren.get(i2)).getInteractiveAd().height - Math.round(Counter.count / 5);
                        if (idx < duration && idx > 0) {
                            appropriateRec = i2;
                            duration = idx;
                        }
                    }
                } else {
                    appropriateRec = 0;
                }
                bestRenditions = new ArrayList();
                bestRenditions.add(this.nonLinearChildren.get(appropriateRec));
            }
            // Each extension carries only two values: the creative's custom tracking events in
            // extensionValues and its ad parameters in companionUrl. Its urls, trackingEvents and
            // impressions are null and its duration is -1. CompositeAd treats a null companionUrl
            // as "merge extensionValues into the child's creatives" and any other value as "add
            // this extension itself".
            ArrayList<AdExtension> rv2 = new ArrayList();
            while (i < bestRenditions.size()) {
                AdExtension ext = new AdExtension();
                String creativeId = ((InteractiveCreative) bestRenditions.get(i)).creativeId;
                XmlUtils.getFirstNonEmptyText(((InteractiveCreative) bestRenditions.get(i)).adElement, "AdParameters");
                ((InteractiveCreative) bestRenditions.get(i)).getImpressionUrls();
                ext.urls = null;
                ((InteractiveCreative) bestRenditions.get(i)).getClickTrackings();
                ext.trackingEvents = null;
                ((InteractiveCreative) bestRenditions.get(i)).getCustomClicks();
                ext.impressions = null;
                ((InteractiveCreative) bestRenditions.get(i)).getAdPosition();
                ext.duration = -1;
                ((InteractiveCreative) bestRenditions.get(i)).getSessionId();
                ext.extensionValues = ((InteractiveCreative) bestRenditions.get(i)).getCustomTrackingEvents();
                ((InteractiveCreative) bestRenditions.get(i)).getVisitorCookie();
                ((InteractiveCreative) bestRenditions.get(i)).getZone();
                ((InteractiveCreative) bestRenditions.get(i)).getInteractiveAd();
                ext.companionUrl = ((InteractiveCreative) bestRenditions.get(i)).getAdParameters();
                ((InteractiveCreative) bestRenditions.get(i)).getMediaUrl();
                ((InteractiveCreative) bestRenditions.get(i)).getMediaUrl();
                if (((InteractiveCreative) bestRenditions.get(i)).getAdParameters() != null) {
                    ((InteractiveCreative) bestRenditions.get(i)).getInteractiveAd();
                }
                rv2.add(ext);
                i++;
            }
            return rv2;
        }
        return rv;
    }
}

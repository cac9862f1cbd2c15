/*
 * Parses one VAST ad element into creatives and trackers. The constructor walks the Creative
 * children of Creatives and sorts each one by the tag that findChildTagIn reports among Linear,
 * NonLinearAds and CompanionAds. Linear creatives go to linearChildren, each Companion goes to
 * extensions, and non-linear ads go to parseNonLinearAds. getTrackingEvents and getCompanions
 * build their results from the same xml element and cache them in linearAds and companions. The
 * static parseTrackingEvents groups Tracking URLs by lower-cased event name.
 */
package com.obleno.obfuscated.vastads;

import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.vast.AdElement;
import com.obleno.obfuscated.vast.Creative;
import com.obleno.obfuscated.vast2.VastImpressionTracker;
import com.obleno.obfuscated.vast2.VastTrackingEventTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every creative of one ad is built with that ad's adId and the same first Extensions element
 * found anywhere under the ad.
 */
public class VastAdBase extends AdElement {

    /**
     * createCompanionObject is passed unchanged to every Creative.create call. When there is no
     * Creatives element, nothing is added and only an error is logged.
     */
    public VastAdBase(Element element, boolean createCompanionObject) {
        super(element);


        Element creativesRootElement = XmlUtils.getElementWithContent(xml, "Creatives", true);

        if (creativesRootElement != null) {
            NodeList nodeList = XmlUtils.getNodeList(creativesRootElement, "Creative", true);
            // A null list or a non-positive length both give zero iterations, so a Creatives
            // element with no Creative children adds nothing.
            int childrenLength = nodeList == null ? 0 :(nodeList.getLength() < 1 ? 0 : nodeList.getLength()) ;
            for (int i = 0; i < childrenLength; i++) {
                Element creative = (Element) nodeList.item(i);
                // Comparisons below ignore case. Any result other than the three names is logged
                // and that creative is skipped.
                String creativeType = XmlUtils.findChildTagIn(creative, new String[]{"Linear", "NonLinearAds", "CompanionAds"});

                if (creativeType.equalsIgnoreCase("Linear")) {
                    Element lin = XmlUtils.getChildElement(creative, "Linear");
                    Element ext = null;
                    // The search covers the whole ad, not just this creative, and only the first
                    // match is used. ext stays null when there is none.
                    if (xml.getElementsByTagName("Extensions").getLength() > 0)
                        ext = (Element) xml.getElementsByTagName("Extensions").item(0);
                    if (lin != null) {
                        linearChildren.add(Creative.create(lin, "vast1linear", adId, ext, createCompanionObject));
                    }
                } else if (creativeType.equalsIgnoreCase("NonLinearAds")) {
                    Element nonLinearAd = XmlUtils.getChildElement(creative, "NonLinearAds");
                    if (nonLinearAd != null) {
                        parseNonLinearAds(nonLinearAd);
                    }
                } else if (creativeType.equalsIgnoreCase("CompanionAds")) {
                    Element compActually = XmlUtils.getChildElement(creative, "CompanionAds");
                    Element ext = null;
                    if (xml.getElementsByTagName("Extensions").getLength() > 0)
                        ext = (Element) xml.getElementsByTagName("Extensions").item(0);

                    if (compActually != null) {
                        NodeList companions = compActually.getElementsByTagName("Companion");
                        for (int k = 0; k < companions.getLength(); k++) {
                            // Every Companion element at any depth under CompanionAds becomes a
                            // vast2companion creative. The cast relies on Creative.create
                            // returning a CompanionAd for that type.
                            CompanionAd compAd = (CompanionAd) Creative.create((Element) companions.item(k), "vast2companion", adId, ext, createCompanionObject);
                            extensions.add(compAd);
                        }
                    }
                } else {
                    Logger.log(LoggingBehavior.ERRORS, "a", "This type of creative is not accepted: [" + creativeType + "]");
                }

            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, "a", "There is no creative in the inline ad!");
        }
    }

    // Overridden by the concrete ad types
    public void parseNonLinearAds(Element element) {
        throw null;
    }

    @Override
    public ArrayList<Tracker> getTrackingEvents() {
        // The list is built only on the first call; later calls return it as cached, even if it
        // stayed empty. For example, two Impression texts give two VastImpressionTracker entries
        // in document order, each with an empty second argument.
        if (linearAds == null) {
            linearAds = new ArrayList<>();
            ArrayList<String> impress = XmlUtils.getTextList(xml, "Impression", true);
            if (impress != null  && impress.size() > 0) {
                for (int i = 0; i < impress.size(); i++) {
                    String t = impress.get(i);
                    linearAds.add(new VastImpressionTracker(t, ""));
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, "a", "There is no Impression!");
            }

        }
        return linearAds;
    }

    @Override
    public EventList getCompanions() {
        // Only the first AdParameters text is used. It is URL-decoded as UTF-8, so %7B becomes {,
        // before EventList reads it. If no AdParameters exist or decoding fails, companions stays
        // null, null is returned and the next call tries again.
        if (companions == null) {
            ArrayList<String> params = XmlUtils.getTextList(xml, "AdParameters", true);
            if (params != null && params.size() > 0) {
                try {
                    String content = params.get(0);
                    content = URLDecoder.decode(content, "UTF-8");
                    companions = new EventList(content);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.h.a", TextUtils2.builderOf("AdParameters decoding exception e=").append(e.toString()).toString());
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.h.a", "There is no AdParameters!");
            }

        }
        return companions;
    }

    /**
     * Never returns null. Keys are event attributes lower-cased with Locale.ROOT, so the result
     * does not depend on the device locale. Values are ArrayLists of VastTrackingEventTracker in
     * document order. For example, events start, Start and complete give start with two trackers
     * and complete with one.
     */
    public static HashMap<String, Object> parseTrackingEvents(Element base) {
        Element trackElement = XmlUtils.getChildElement(base, "TrackingEvents");
        HashMap<String, Object> tracks = new HashMap<>();
        if (trackElement != null) {
            // getElementsByTagName matches Tracking elements at any depth below TrackingEvents.
            NodeList trackingEvents = trackElement.getElementsByTagName("Tracking");
            if (trackingEvents.getLength() > 0)
                for (int i = 0; i < trackingEvents.getLength(); i++) {
                    Element trackingEvent = (Element) trackingEvents.item(i);
                    String key = trackingEvent.getAttribute("event").toLowerCase(Locale.ROOT);
                    if (key != null && !key.isEmpty()) {
                        // A key's list is created the first time that key appears, so repeated
                        // events append to the same list.
                        if (tracks.get(key) == null)
                            tracks.put(key, new ArrayList<VastTrackingEventTracker>());
                        if (InteractiveAdsUtils.isNonEmptyString(trackingEvent.toString())) {
                            // The tracker URL is the element's text content. The second argument
                            // is null here, unlike the empty string used for impressions.
                            VastTrackingEventTracker tr = new VastTrackingEventTracker(XmlUtils.getTextContent(trackingEvent), null);

                            ((ArrayList<VastTrackingEventTracker>) tracks.get(key)).add(tr);
                        }
                    } else {
                        // getAttribute gives an empty string for a missing event attribute, so
                        // such a Tracking element is logged and skipped.
                        Logger.log(LoggingBehavior.ERRORS, "a", XmlUtils.placeholder + "NodeName: Tracking -> attribute: event");
                    }
                }
            else
                Logger.log(LoggingBehavior.INFORMATIONAL, "a", "No Tracking tag in the TrackingEvents! Empty dictionary will be provided.");
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, "a", "No TrackingEvents tag! Empty dictionary will be provided.");
        }
        return tracks;
    }

}

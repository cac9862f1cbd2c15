/*
 * Base type for parsed VAST creatives, plus a factory that picks the subclass from a version
 * string. Its shared logic collects CustomTracking extension entries under the creative element,
 * grouping tracking URLs by event name, and appends them as tracker objects to a caller's
 * tracking-event map. The remaining getters here only log at error level and return null or -1, so
 * callers get no data from them unless a subclass overrides them.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.creatives.EmptyInteractions;
import com.obleno.obfuscated.creatives.NonLinearAd;
import com.obleno.obfuscated.creatives.VideoInteractions;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.vast2.VastCustomTrackingEventTracker;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Creative {

    public String zone;
    public Element adElement;
    //    creativeElement of this creative
    public Element creativeElement;
    public HashMap<String, Object> trackingEvents;
    public ArrayList<String> impressionUrls;
    public ArrayList<Tracker> clickTrackings;
    public ArrayList<Tracker> customClicks;
    public CompanionAd.ResourceType adInfo;
    public String creativeId;

    public int index;

    /**
     * Like the other base getters, this does not read the matching field above; it logs an error
     * and returns null.
     */
    public HashMap<String, Object> getTrackingEvents() {
        Logger.log(LoggingBehavior.ERRORS, "e", "Tracking events Override");
        return null;
    }

    public ArrayList<String> getImpressionUrls() {
        Logger.log(LoggingBehavior.ERRORS, "e", "82 Override");
        return null;
    }

    public ArrayList<Tracker> getClickTrackings() {
        Logger.log(LoggingBehavior.ERRORS, "e", "88 Override");
        return null;
    }

    public ArrayList<Tracker> getCustomClicks()     {
        Logger.log(LoggingBehavior.ERRORS, "e", "Custom clicks Override");
        return null;
    }

    public HashMap<String, Object> getCustomTrackingEvents() {
        // Gathers every CustomTracking extension node of creativeElement; the map stays null when
        // there are none, which is how the method reports that no custom tracking exists.
        ArrayList<Element> customTracking = new ArrayList();
        customTracking.addAll(XmlUtils.getExtensionNodes(this.creativeElement, "CustomTracking"));
        HashMap<String, Object> events = null;
        if (customTracking.size() > 0) {
            events = new HashMap();
        }
        // Null elements are skipped, and CustomTracking nodes with no Tracking children still
        // produce an empty map rather than null.
        for (Element ct : customTracking) {
            if (ct != null) {
                NodeList trackingEvents = ct.getElementsByTagName("TrackingEvents");
                if (trackingEvents.getLength() > 0) {
                    for (int i = 0; i < trackingEvents.getLength(); i++) {
                        NodeList trackings = ((Element) trackingEvents.item(i)).getElementsByTagName("Tracking");
                        for (int j = 0; j < trackings.getLength(); j++) {
                            // The event attribute is the key and each Tracking text is appended in
                            // document order, duplicates kept; e.g. two start entries and one
                            // complete entry give {start=[u1, u2], complete=[u3]}.
                            if (events.get(((Element) trackings.item(j)).getAttribute("event")) == null) {
                                events.put(((Element) trackings.item(j)).getAttribute("event"), new ArrayList());
                            }
                            ((ArrayList) events.get(((Element) trackings.item(j)).getAttribute("event"))).add(XmlUtils.getTextContent((Element) trackings.item(j)));
                            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.e", TextUtils2.newBuilder("~custom event: ").append(((Element) trackings.item(j)).getAttribute("event")).append("->").append(XmlUtils.getTextContent((Element) trackings.item(j))).toString());
                        }
                    }
                }
            }
        }
        if (events != null) {
            return events;
        }
        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.e", "No Custom events for Custom Trackings");
        return null;
    }

    /**
     * Mutates and returns the map passed in rather than a copy. Each custom URL is appended as a
     * tracker after the existing entries for its event; e.g. {start=[t1]} merged with custom
     * {start=[u1], pause=[u2]} gives {start=[t1, tracker(u1)], pause=[tracker(u2)]}. Existing
     * values must be ArrayLists, or the cast throws ClassCastException.
     */
    public HashMap<String, Object> mergeTrackingEvents(HashMap<String, Object> trackingEventsToMerge) {
        HashMap<String, Object> trackingEvents = trackingEventsToMerge;
        HashMap<String, Object> customTrackingEvents = getCustomTrackingEvents();
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.e", "trackingEvents=" + trackingEvents);
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.e", "customTrackingEvents=" + customTrackingEvents);
        // With no custom tracking, the input map comes back unchanged.
        if (customTrackingEvents != null) {
            for (Map.Entry<String, Object> eventEntry : customTrackingEvents.entrySet()) {
                String currentEvent = (String) eventEntry.getKey();
                if (trackingEvents.get(currentEvent) == null) {
                    trackingEvents.put(currentEvent, new ArrayList());
                }
                ArrayList currentTrackings = (ArrayList) trackingEvents.get(currentEvent);
                ArrayList<String> customTrackings = (ArrayList) eventEntry.getValue();
                int i = 0;
                while (i < customTrackings.size()) {
                    String c = customTrackings.get(i);
                    // Custom trackers are always built with a null second argument.
                    currentTrackings.add(new VastCustomTrackingEventTracker(c, null));
                    i++;
                }
            }
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.e", TextUtils2.newBuilder("trackingEvents size=").append(trackingEvents.size()).append(" trackingEvents=").append(trackingEvents).toString());
        return trackingEvents;
    }

    /**
     * Apply factory pattern with this method
     *
     * @param adElement    Ad Element to be used for creative creation
     * @param vastVersion  String which identifies the type of vast creative to be created
     * @param zone         a string which identifies the zone from which the creative is requested
     * @param creativeNode the creative element
     * @return the vast specific creative, or null for an unknown type
     */
    public static Creative create(Element adElement, String vastVersion, String zone, Element creativeNode) {
        // Delegates with isEmptyCreativeRequired false, so a linear version always yields
        // VideoInteractions here.
        return Creative.create(adElement, vastVersion, zone, creativeNode, false);
    }

    /**
     * Version names match case-insensitively: vast1linear gives EmptyInteractions when
     * isEmptyCreativeRequired is set and VideoInteractions otherwise, vast2nonLinear gives
     * NonLinearAd, vast2companion gives CompanionAd, and any other value gives null. The flag
     * matters only for vast1linear.
     */
    public static Creative create(Element adElement, String vastVersion, String zone, Element creativeNode, boolean isEmptyCreativeRequired) {
        if (vastVersion.equalsIgnoreCase("vast1linear")) {
            if (isEmptyCreativeRequired) {
                return new EmptyInteractions(adElement, zone, creativeNode);
            }
            return new VideoInteractions(adElement, zone, creativeNode);
        } else if (vastVersion.equalsIgnoreCase("vast2nonLinear")) {
            return new NonLinearAd(adElement, zone, creativeNode);
        } else {
            if (vastVersion.equalsIgnoreCase("vast2companion")) {
                return new CompanionAd(adElement, zone, creativeNode);
            }
            return null;
        }
    }

    public int getAdPosition() {
        Logger.log(LoggingBehavior.ERRORS, "e", "Non obleno non linear is checking for this");
        return -1;
    }

    public String getSessionId() {
        Logger.log(LoggingBehavior.ERRORS, "e", "Non obleno creative was asked for sessionId");
        return null;
    }

    public String getVisitorCookie() {
        Logger.log(LoggingBehavior.ERRORS, "e", "Non obleno creative vas asked for visitor cookie!");
        return null;
    }

    public String getZone() {
        Logger.log(LoggingBehavior.ERRORS, "e", "Non obleno creative was asked for zone");
        return null;
    }

}

/*
 * Reads a VAST linear media creative: its click-through, click tracking and custom click URLs,
 * duration, tracking events and media files. Each getter parses on the first call and caches the
 * result in a field. The click getters look in VideoClicks and use AudioInteractions only when
 * VideoClicks is absent. Media files with empty URL text are logged and skipped; the rest take
 * type, size, delivery, bitrate and display flags from their attributes.
 */
package com.obleno.obfuscated.creatives;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.vast2.VastClickTracker;
import com.obleno.obfuscated.vast2.VastCustomClickTracker;
import com.obleno.obfuscated.vastads.VastAdBase;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.vast.MediaCreative;
import com.obleno.sdk.csapi.adinfo.vo.MediaFile;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoInteractions extends MediaCreative {
    /**
     * Null until getMediaFiles first runs; after that it holds only entries whose URL was
     * non-empty.
     */
    public ArrayList<MediaFile> mediaFiles;

    public VideoInteractions(Element interactiveElement, String zone, Element creativeElement) {
        this.adElement = interactiveElement;
        this.zone = zone;
        this.creativeElement = creativeElement;
        XmlUtils.getAttributeValue((Element) interactiveElement.getParentNode(), "sequence");
    }

    @Override
    public ArrayList<String> getImpressionUrls() {
        if (this.impressionUrls == null) {
            // VideoClicks wins when both children exist; AudioInteractions is consulted only when
            // VideoClicks is missing.
            Element childElement = XmlUtils.getChildElement(this.adElement, "VideoClicks");
            if (childElement == null) {
                childElement = XmlUtils.getChildElement(this.adElement, "AudioInteractions");
            }
            // The list is allocated even when no click element is found, so the empty result is
            // cached too.
            this.impressionUrls = new ArrayList<>();
            if (childElement != null) {
                // Only the first non-empty ClickThrough is added, so the list holds at most one
                // URL.
                String firstNonEmptyText = XmlUtils.getFirstNonEmptyText(childElement, "ClickThrough");
                if (firstNonEmptyText != null && !firstNonEmptyText.equals("")) {
                    this.impressionUrls.add(firstNonEmptyText);
                } else {
                    Logger.log(LoggingBehavior.ERRORS, "b", "No url for clickThrough!");
                }
            }
        }
        return this.impressionUrls;
    }

    @Override
    public ArrayList<Tracker> getClickTrackings() {
        if (this.clickTrackings == null) {
            this.clickTrackings = new ArrayList<>();
            // The same VideoClicks-then-AudioInteractions lookup as the other getters, repeated
            // here and not shared.
            Element childElement = XmlUtils.getChildElement(this.adElement, "VideoClicks");
            if (childElement == null) {
                childElement = XmlUtils.getChildElement(this.adElement, "AudioInteractions");
            }
            if (childElement != null) {
                NodeList nodeListOptional = XmlUtils.getNodeListOptional(childElement, "ClickTracking");
                if (nodeListOptional != null) {
                    for (int i = 0; i < nodeListOptional.getLength(); i++) {
                        Element element = (Element) nodeListOptional.item(i);
                        if (InteractiveAdsUtils.isNonEmptyString(element.toString())) {
                            // Each tracker gets the element's text as its URL and its id
                            // attribute, or an empty string when the id is absent.
                            this.clickTrackings.add(new VastClickTracker(XmlUtils.getTextContent(element), element.getAttribute("id")));
                        } else {
                            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.i.b", "No url for clicktracking");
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
            Element childElement = XmlUtils.getChildElement(this.adElement, "VideoClicks");
            if (childElement == null) {
                childElement = XmlUtils.getChildElement(this.adElement, "AudioInteractions");
            }
            this.customClicks = new ArrayList<>();
            if (childElement != null) {
                // CustomClick entries become VastCustomClickTracker objects rather than plain
                // click trackers, each built from its text and id.
                NodeList nodeListOptional = XmlUtils.getNodeListOptional(childElement, "CustomClick");
                if (nodeListOptional != null) {
                    for (int i = 0; i < nodeListOptional.getLength(); i++) {
                        Element element = (Element) nodeListOptional.item(i);
                        if (InteractiveAdsUtils.isNonEmptyString(element.toString())) {
                            this.customClicks.add(new VastCustomClickTracker(XmlUtils.getTextContent(element), element.getAttribute("id")));
                        } else {
                            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.i.b", "No url for customClick");
                        }
                    }
                }
            }
        }
        // Logged on every call, whether the list was just built or cached.
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.i.b", TextUtils2.builder("customClicks=").append(this.customClicks).toString());
        return this.customClicks;
    }

    @Override
    public int getAdPosition() {
        // Zero doubles as the not-yet-parsed marker, so a Duration that parses to 0 is parsed
        // again and logged as invalid on every call.
        if (this.index == 0) {
            this.index = InteractiveAdsUtils.parseTimeToSeconds(XmlUtils.getFirstNonEmptyText(this.adElement, "Duration"));
            // Negative results are cached and returned unchanged; only the log flags them.
            if (this.index <= 0) {
                Logger.log(LoggingBehavior.ERRORS, "b", "Invalid duration!");
            }
        }
        return this.index;
    }

    @Override
    public HashMap<String, Object> getTrackingEvents() {
        if (this.trackingEvents == null) {
            this.trackingEvents = VastAdBase.parseTrackingEvents(this.adElement);
            this.trackingEvents = mergeTrackingEvents(this.trackingEvents);
        }
        return this.trackingEvents;
    }

    @Override
    public ArrayList<MediaFile> getMediaFiles() {
        if (this.mediaFiles == null) {
            this.mediaFiles = new ArrayList<>();
            Element childElement = XmlUtils.getChildElement(this.adElement, "MediaFiles");
            if (childElement != null) {
                // getElementsByTagName searches all descendants of MediaFiles, not only its direct
                // children.
                NodeList elementsByTagName = childElement.getElementsByTagName("MediaFile");
                if (elementsByTagName.getLength() > 0) {
                    for (int i = 0; i < elementsByTagName.getLength(); i++) {
                        // Only element nodes describe media files
                        if (elementsByTagName.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) elementsByTagName.item(i);
                            MediaFile mediaFile = new MediaFile();
                            // Line breaks are stripped first, so URL text wrapped over several
                            // lines becomes one string before the emptiness check.
                            mediaFile.source = InteractiveAdsUtils.stripLineBreaks(XmlUtils.getTextContent(element));
                            Logger.log(LoggingBehavior.INFORMATIONAL, "b", mediaFile.source);
                            String source = mediaFile.source;
                            // Entries without a usable URL are logged and left out rather than
                            // added with empty fields.
                            if (source == null || !InteractiveAdsUtils.isNonEmptyString(source)) {
                                Logger.log(LoggingBehavior.ERRORS, "b", "Mediafile's URL is empty");
                            } else {
                                mediaFile.type = XmlUtils.getRequiredAttribute(element, "type", true);
                                mediaFile.width = XmlUtils.parseIntOrZero(XmlUtils.getRequiredAttribute(element, "width", true));
                                mediaFile.height = XmlUtils.parseIntOrZero(XmlUtils.getRequiredAttribute(element, "height", true));
                                mediaFile.delivery = XmlUtils.getRequiredAttribute(element, "delivery", true);
                                // bitrate passes false to getRequiredAttribute, where type, width,
                                // height and delivery pass true.
                                mediaFile.bitrate = XmlUtils.parseIntOrZero(XmlUtils.getRequiredAttribute(element, "bitrate", false));
                                mediaFile.apiFramework = XmlUtils.getAttributeValue(element, "apiFramework");
                                // Missing flags default to true; only the exact string "false"
                                // turns them off.
                                mediaFile.maintainAspectRatio = !"false".equals(XmlUtils.getAttributeValue(element, "maintainAspectRatio"));
                                mediaFile.scalable = !"false".equals(XmlUtils.getAttributeValue(element, "scalable"));
                                mediaFile.id = XmlUtils.getAttributeValue(element, "id");
                                this.mediaFiles.add(mediaFile);
                            }
                        }
                    }
                }
            }
        }
        return this.mediaFiles;
    }
}

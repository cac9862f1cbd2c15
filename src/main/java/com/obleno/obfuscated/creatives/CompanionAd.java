/*
 * Reads one VAST companion creative from its DOM element. The constructor tries HTML, static, then
 * iframe resources and keeps the first one with text, storing that text as resourceUrl and its
 * type in adInfo. For a static resource it also records the creativeType attribute in an AdSlot.
 * Tracking events are parsed and merged lazily on first request, and the click-through URL is read
 * again on each call.
 */
package com.obleno.obfuscated.creatives;

import com.obleno.obfuscated.ads.AdSlot;
import com.obleno.obfuscated.vastads.VastAdBase;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.vast.Creative;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class CompanionAd extends Creative {
    public String resourceUrl;
    public AdSlot resourceInfo;

    public enum ResourceType {
        STATIC_RESOURCE("StaticResource"),
        HTML_RESOURCE("HTMLResource"),
        IFRAME_RESOURCE("IFrameResource");
        
        /**
         * XML element name looked up under the companion element for this resource type.
         */
        public String tagName;

        /**
         * Matches by substring in this order, so "text/html" gives HTML_RESOURCE and "image/png"
         * gives STATIC_RESOURCE. An unmatched type returns null, and a null argument throws
         * NullPointerException.
         */
        public static ResourceType fromMimeType(String mimeType) {
            if (mimeType.contains("image")) {
                return STATIC_RESOURCE;
            }
            if (mimeType.contains("html")) {
                return HTML_RESOURCE;
            }
            if (mimeType.contains("iframe")) {
                return IFRAME_RESOURCE;
            }
            return null;
        }

        private ResourceType(String tagName) {
            this.tagName = tagName;
        }
    }

    public CompanionAd(Element companionElement, String zone, Element creativeElement) {
        this.adElement = companionElement;
        this.zone = zone;
        this.creativeElement = creativeElement;
        // HTML is tried first, so a companion that carries both HTMLResource and StaticResource is
        // treated as HTML.
        ArrayList resourceTypes = new ArrayList();
        resourceTypes.add(ResourceType.HTML_RESOURCE);
        resourceTypes.add(ResourceType.STATIC_RESOURCE);
        resourceTypes.add(ResourceType.IFRAME_RESOURCE);
        // Grandparent of the companion element; its ancestors supply the zone, and its own
        // attributes are read at the end.
        Element parentElement = (Element) this.adElement.getParentNode().getParentNode();
        int i = 0;
        // Uses the first resource type whose content is not empty
        while (true) {
            if (i >= resourceTypes.size()) {
                break;
            }
            ResourceType resourceType = (ResourceType) resourceTypes.get(i);
            // resourceUrl is written on every pass, so when no type matches it holds whatever the
            // last type, IFrameResource, returned.
            this.resourceUrl = InteractiveAdsUtils.stripLineBreaks(XmlUtils.getFirstNonEmptyText(this.adElement, resourceType.tagName));
            // Null or empty text moves the loop on to the next type.
            if (XmlUtils.getFirstNonEmptyText(this.adElement, resourceType.tagName) == null || XmlUtils.getFirstNonEmptyText(this.adElement, resourceType.tagName).equals("")) {
                i++;
            } else {
                this.adInfo = resourceType;
                if (resourceType == ResourceType.STATIC_RESOURCE) {
                    AdSlot slot = new AdSlot();
                    this.resourceInfo = slot;
                    // creativeType is read from the first StaticResource element under the
                    // companion.
                    slot.label = XmlUtils.getRequiredAttribute((Element) this.adElement.getElementsByTagName(resourceType.tagName).item(0), "creativeType", true);
                }
                break;
            }
        }
        // Replaces the zone passed to the constructor with the id attribute three levels above
        // parentElement.
        this.zone = XmlUtils.getAttributeValue((Element) parentElement.getParentNode().getParentNode().getParentNode(), "id");
        XmlUtils.getAttributeValue(parentElement, "sequence");
        XmlUtils.getRequiredAttribute(parentElement, "id", true);
    }

    @Override
    public HashMap<String, Object> getTrackingEvents() {
        // Computed on the first call only; later calls return the same cached map.
        if (this.trackingEvents == null) {
            this.trackingEvents = VastAdBase.parseTrackingEvents(this.adElement);
            this.trackingEvents = mergeTrackingEvents(this.trackingEvents);
        }
        return this.trackingEvents;
    }

    public String getCompanionClickThrough() {
        return InteractiveAdsUtils.stripLineBreaks(XmlUtils.getFirstNonEmptyText(this.adElement, "CompanionClickThrough"));
    }
}

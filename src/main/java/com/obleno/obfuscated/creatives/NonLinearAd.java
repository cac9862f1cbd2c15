/*
 * Reads a VAST non-linear creative. For an element named NonLinear, the constructor takes the text
 * of the first static, iframe or HTML resource found as resourceUrl, which getAdParameters returns
 * later. For a static resource it also creates the attribute holder with its creativeType.
 * getInteractiveAd fills the remaining size, scaling and duration attributes once, reusing any
 * holder the constructor made. getMediaUrl reads the click-through text on each call.
 */
package com.obleno.obfuscated.creatives;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.info.NonLinearAttributes;
import com.obleno.obfuscated.vast.InteractiveCreative;
import com.obleno.obfuscated.vastads.VastAdBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class NonLinearAd extends InteractiveCreative {
    public NonLinearAttributes creativeInfo;
    public String resourceUrl;

    public NonLinearAd(Element nonLinearElement, String zone, Element creativeElement) {
        this.adElement = nonLinearElement;
        this.zone = zone;
        this.creativeElement = creativeElement;
        // getLocalName is null for elements built without namespace support, so those elements
        // skip resource detection altogether.
        if (nonLinearElement.getLocalName() != null && nonLinearElement.getLocalName().equalsIgnoreCase("NonLinear")) {
            ArrayList resourceTypes = new ArrayList();
            // Static is tried first here, unlike the companion order, so a non-linear ad with both
            // StaticResource and HTMLResource counts as static.
            resourceTypes.add(CompanionAd.ResourceType.STATIC_RESOURCE);
            resourceTypes.add(CompanionAd.ResourceType.IFRAME_RESOURCE);
            resourceTypes.add(CompanionAd.ResourceType.HTML_RESOURCE);
            int i = 0;
            // Uses the first resource type present in the element
            while (true) {
                if (i >= resourceTypes.size()) {
                    break;
                }
                CompanionAd.ResourceType resourceType = (CompanionAd.ResourceType) resourceTypes.get(i);
                this.resourceUrl = XmlUtils.getFirstNonEmptyText(this.adElement, resourceType.tagName);
                // Only a null result moves on to the next type; there is no empty-string check
                // here as there is in the companion loop.
                if (this.resourceUrl != null) {
                    if (resourceType == CompanionAd.ResourceType.STATIC_RESOURCE) {
                        this.creativeInfo = new NonLinearAttributes();
                        // Starts the attribute holder early so getInteractiveAd keeps this
                        // creativeType when it fills in the rest.
                        this.creativeInfo.creativeType = XmlUtils.getRequiredAttribute((Element) this.adElement.getElementsByTagName("StaticResource").item(0), "creativeType", true);
                    }
                    String tagName = resourceType.tagName;
                    break;
                }
                i++;
            }
        }
        // zone is replaced by the AdID attribute two levels up, which discards the constructor
        // argument.
        this.zone = XmlUtils.getAttributeValue((Element) nonLinearElement.getParentNode().getParentNode(), "AdID");
        XmlUtils.getAttributeValue((Element) nonLinearElement.getParentNode().getParentNode(), "sequence");
        XmlUtils.getAttributeValue((Element) nonLinearElement.getParentNode().getParentNode(), "id");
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
    public String getMediaUrl() {
        return XmlUtils.getFirstNonEmptyText(this.adElement, "NonLinearClickThrough");
    }

    @Override
    public NonLinearAttributes getInteractiveAd() {
        if (this.creativeInfo == null) {
            // Created here when the constructor found no static resource.
            this.creativeInfo = new NonLinearAttributes();
        }
        // The attributes are read only once
        if (!this.creativeInfo.populated) {
            this.creativeInfo.apiFramework = XmlUtils.getAttributeValue(this.adElement, "apiFramework");
            // Width and height pass true to getRequiredAttribute, while the expanded sizes use
            // getAttributeValue; all four go through parseIntOrZero.
            this.creativeInfo.width = XmlUtils.parseIntOrZero(XmlUtils.getRequiredAttribute(this.adElement, "width", true));
            this.creativeInfo.height = XmlUtils.parseIntOrZero(XmlUtils.getRequiredAttribute(this.adElement, "height", true));
            // Any value other than exactly "false", including an absent attribute or "FALSE",
            // leaves maintainAspectRatio and scalable true.
            this.creativeInfo.maintainAspectRatio = !"false".equals(XmlUtils.getAttributeValue(this.adElement, "maintainAspectRatio"));
            this.creativeInfo.scalable = !"false".equals(XmlUtils.getAttributeValue(this.adElement, "scalable"));
            this.creativeInfo.expandedHeight = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(this.adElement, "expandedHeight"));
            this.creativeInfo.expandedWidth = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(this.adElement, "expandedWidth"));
            this.creativeInfo.minSuggestedDuration = InteractiveAdsUtils.parseTimeToSeconds(XmlUtils.getAttributeValue(this.adElement, "minSuggestedDuration"));
            this.creativeInfo.id = XmlUtils.getAttributeValue(this.adElement, "id");
            // Set last, so a throw partway through leaves populated false and the next call reads
            // every attribute again.
            this.creativeInfo.populated = true;
        }
        return this.creativeInfo;
    }

    @Override
    public String getAdParameters() {
        return this.resourceUrl;
    }
}

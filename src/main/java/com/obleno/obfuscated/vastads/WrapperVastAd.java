/*
 * Models a VAST wrapper ad whose creatives are built with companion objects. It supplies the
 * wrapper rules for NonLinearAds and error trackers built with the flag set to true. It also reads
 * a MaxNonLinearDuration from AdServer extensions and gives the URI of the next ad tag to fetch.
 */
package com.obleno.obfuscated.vastads;

import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.vast.Creative;
import com.obleno.obfuscated.vast2.VastErrorTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WrapperVastAd extends VastAdBase {

    public WrapperVastAd(Element element) {
        super(element, true);
    }

    /**
     * A NonLinearAds element holding both NonLinear and TrackingEvents adds nothing. When it has
     * NonLinear children, each one becomes a creative; otherwise the NonLinearAds element itself
     * becomes a single creative.
     */
    @Override
    public void parseNonLinearAds(Element element) {
        Element ext = null;
        NodeList nL = element.getElementsByTagName("NonLinear");
        NodeList te = element.getElementsByTagName("TrackingEvents");

        if (nL.getLength() > 0 && te.getLength() > 0) {
            Logger.log(LoggingBehavior.ERRORS, "e", "Cannot have tracking events and nonLinear creative under the same NonLinearAds tag!");
        } else {
            if (xml.getElementsByTagName("Extensions").getLength() > 0)
                ext = (Element) xml.getElementsByTagName("Extensions").item(0);
            if (nL.getLength() > 0) {
                for (int i = 0; i < nL.getLength(); i++) {
                    Element nLElement = (Element) nL.item(i);
                    nonLinearChildren.add(Creative.create(nLElement, "vast2nonLinear", adId, ext));
                }
            } else {
                nonLinearChildren.add(Creative.create(element, "vast2nonLinear", adId, ext));
            }
        }
    }

    @Override
    public ArrayList getLinearAds() {
        if (nonLinearAds == null) {
            nonLinearAds = new ArrayList();
            String error = XmlUtils.getFirstNonEmptyText(xml,"Error");
            if (error != null && !error.equals("")) {
                nonLinearAds.add(new VastErrorTracker(error, "", true));
            }
        }
        return nonLinearAds;
    }

    /**
     * 0 means not yet computed, and a cached -1 means the ad has no Extensions. The loop does not
     * stop at a match, so with two AdServer extensions holding 30 and 45 the result is 45. When no
     * extension is of type AdServer, the value stays 0 and the lookup repeats on the next call.
     */
    @Override
    public int getMaxNonLinearDuration() {
        if (duration == 0) {
            if (xml.getElementsByTagName("Extensions") != null && xml.getElementsByTagName("Extensions").getLength() > 0) {
                NodeList extElement = xml.getElementsByTagName("Extensions");
                NodeList extensions = XmlUtils.getNodeList((Element) extElement.item(0),"Extension",true);

                if (extensions != null)
                    for (int i = 0; i < extensions.getLength(); i++) {
                        Element extensionNode = (Element) extensions.item(i);
                        String extensionType = extensionNode.getAttribute("type");
                        if (extensionType.equalsIgnoreCase("AdServer")) {
                            duration = XmlUtils.parseIntOrZero(XmlUtils.getFirstNonEmptyText(extensionNode,"MaxNonLinearDuration"));
                        } else {
                            Logger.log(LoggingBehavior.ERRORS, "e", "No AdServer typed Extension tag was found!");
                        }
                    }
                else
                    Logger.log(LoggingBehavior.ERRORS, "e", "No Extension tags were found!");
            } else {
                Logger.log(LoggingBehavior.ERRORS, "e", "No Extenstions tag!");
                duration = -1;
            }
        }
        return duration;
    }

    /**
     * Prefers VASTAdTagURI and falls back to DAASTAdTagURI, giving null when neither has text;
     * VastWrapper uses the result as wrapperUrl.
     */
    @Override
    public String getDescription() {
        String vastAdTagURI = XmlUtils.getFirstNonEmptyText(xml,"VASTAdTagURI");
        return vastAdTagURI == null ? XmlUtils.getFirstNonEmptyText(xml,"DAASTAdTagURI") : vastAdTagURI;
    }
}

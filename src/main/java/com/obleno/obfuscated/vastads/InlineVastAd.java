/*
 * Models an inline VAST ad whose creatives are parsed by VastAdBase without companion objects. It
 * adds handling for NonLinear creatives. It reads values such as AdContext and Position from an
 * Extension of type AdServer in the ad's first Extensions element, caching each result in a field
 * on first use.
 */
package com.obleno.obfuscated.vastads;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.vast.Creative;
import com.obleno.obfuscated.vast2.VastErrorTracker;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InlineVastAd extends VastAdBase {

    /**
     * -1 means not yet computed; it stays -1 when no Position value is found, so the lookup
     * repeats on each call.
     */
    public int position = -1;

    public InlineVastAd(Element element) {
        super(element, false);
    }

    /**
     * Called from the VastAdBase constructor, before this class's field initializers run, so it
     * may rely only on inherited fields. Each NonLinear descendant becomes one creative carrying
     * the ad's first Extensions element.
     */
    @Override
    public void parseNonLinearAds(Element element) {
        NodeList nL = element.getElementsByTagName("NonLinear");

        if (nL.getLength() > 0) {
            for (int i = 0; i < nL.getLength(); i++) {
                Element nLElement = (Element) nL.item(i);
                Element ext = null;
                if (xml.getElementsByTagName("Extensions").getLength() > 0)
                    ext = (Element) xml.getElementsByTagName("Extensions").item(0);
                nonLinearChildren.add(Creative.create(nLElement, "vast2nonLinear", adId, ext));
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, "d", "NonLinear ad has to present for Inline Vast2 NonLinearAds tag");
        }
    }

    /**
     * An empty string is cached when no AdContext is found, so later calls skip the lookup and the
     * result is never null.
     */
    @Override
    public String getContentType() {
        if (adSystemName == null)
            adSystemName = getAdServerValue("AdContext");
        if (adSystemName == null)
            adSystemName = "";
        return adSystemName;
    }

    /**
     * Builds at most one VastErrorTracker, from the first non-empty Error text, on the first call;
     * the list, empty or not, is then reused.
     */
    @Override
    public ArrayList<Tracker> getLinearAds() {
        if (nonLinearAds == null) {
            nonLinearAds = new ArrayList<>();
            String error = XmlUtils.getFirstNonEmptyText(xml,"Error");
            if (error != null && !error.equals("")) {
                nonLinearAds.add(new VastErrorTracker(error, "", false));
            }

        }
        return nonLinearAds;
    }

    /**
     * Position text from the AdServer extension is converted by
     * InteractiveAdsUtils.parseTimeToSeconds.
     */
    @Override
    public int getNonLinearDuration() {
        if (position == -1) {
            String positionXML = getAdServerValue("Position");
            if (positionXML != null)
                position = InteractiveAdsUtils.parseTimeToSeconds(positionXML);
        }
        return position;
    }

    /**
     * Returns the first non-empty tagName text from the first Extension whose type is AdServer,
     * compared case-insensitively, and null in every other case.
     */
    public final String getAdServerValue(String tagName) {
        if (xml.getElementsByTagName("Extensions") != null && xml.getElementsByTagName("Extensions").getLength() > 0) {

            Element extensionsElement = (Element) xml.getElementsByTagName("Extensions").item(0);
            NodeList extensions = XmlUtils.getNodeList(extensionsElement, "Extension", true);

            if (extensions != null)
                for (int i = 0; i < extensions.getLength(); i++) {
                    Element extensionNode = (Element) extensions.item(i);
                    // An Extension may hold its data in a nested child element
                    NodeList adwizzExtension = extensionNode.getElementsByTagName("OblenoExtension");
                    if (adwizzExtension != null && adwizzExtension.getLength()!= 0) {
                        try {
                            // When present, the first OblenoExtension inside the Extension takes
                            // its place, so its type attribute and children are what get checked.
                            extensionNode = (Element) adwizzExtension.item(0);
                        } catch (Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, "d", "Error getting OblenoExtension element");
                        }
                    }

                    // getAttribute gives an empty string for a missing attribute, so untyped
                    // extensions are skipped rather than failing.
                    String extensionType = extensionNode.getAttribute("type");
                    if (extensionType.equalsIgnoreCase("AdServer")) {
                        String value = XmlUtils.getFirstNonEmptyText(extensionNode,tagName);
                        if (value != null) {
                            return value;
                        }
                    }

                }
            else {
                Logger.log(LoggingBehavior.ERRORS, "d", "No extensions were found!");
                return null;
            }

            Logger.log(LoggingBehavior.ERRORS, "d", "No Adserver tag or attribute was found for the context");
            return null;
        } else
            Logger.log(LoggingBehavior.ERRORS, "d", "No Extensions tag!");

        return null;
    }

}

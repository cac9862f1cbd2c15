/*
 * Reads the dynamic geo-activation settings (enabled flag, campaign URL, cooldown) from the first
 * element of a DOM node list into a plain value holder. The static parser takes the first match of
 * each of three child tags and yields null when there is no element or the campaign URL is missing
 * or empty.
 */
package com.obleno.obfuscated.geo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GeoActivationConfig {
    public long cooldownMillis;
    public boolean enabled;
    public String campaignUrl;

    public GeoActivationConfig(boolean aEnabled, String aURL, long aCooldownMillis) {
        enabled = aEnabled;
        campaignUrl = aURL;
        cooldownMillis = aCooldownMillis;
    }

    public static GeoActivationConfig parse(NodeList nodeList) {

        Element element = (Element) nodeList.item(0);
        if (element == null) {
            return null;
        }

        boolean enabled = false;

        NodeList nodes = element.getElementsByTagName("sdk-dynamic-geo-activation-enabled");
        if (nodes != null && nodes.getLength() > 0) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so other text,
            // including a padded " true ", leaves the flag false.
            String textContent = nodes.item(0).getTextContent();
            enabled = Boolean.parseBoolean(textContent);
        }

        String campaignUrl = null;
        nodes = element.getElementsByTagName("sdk-campaign-url");
        if (nodes != null && nodes.getLength() > 0) {
            campaignUrl = nodes.item(0).getTextContent();
        }

        // Default of 2000 ms when the cooldown tag is absent; non-numeric or padded text makes
        // Long.parseLong throw NumberFormatException out of parse.
        long cooldownMillis = 2000;
        nodes = element.getElementsByTagName("sdk-dynamic-geo-activation-cooldown");
        if (nodes != null && nodes.getLength() > 0) {
            cooldownMillis = Long.parseLong(nodes.item(0).getTextContent());
        }

        if (campaignUrl == null || campaignUrl.isEmpty()){
            return null;
        }

        return new GeoActivationConfig(enabled, campaignUrl, cooldownMillis);
    }
}

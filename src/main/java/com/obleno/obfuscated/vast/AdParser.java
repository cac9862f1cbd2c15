/*
 * Base type for parsed ad responses and the factory that picks a parser from the root XML element.
 * parse maps the root tag and its version attribute to a protocol and version pair, and rejects
 * roots that are neither VAST nor DAAST. For DAAST with client-side delivery it fires the error
 * URL. It then returns a VastWrapper or VastAdParser for a single Ad, or a CompositeAd holding one
 * child per Ad. The base buildAds, onError and onCompleted only log, and buildAds returns null.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.ads.AdCreative;
import com.obleno.obfuscated.ads.KeyValue;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.vastads.VastAdParser;
import com.obleno.obfuscated.vastads.VastWrapper;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.AdRequestParameters.OblenoProtocolType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static com.obleno.sdk.csapi.AdRequestParameters.ProtocolVersion.V10;
import static com.obleno.sdk.csapi.AdRequestParameters.ProtocolVersion.V11;
import static com.obleno.sdk.csapi.AdRequestParameters.ProtocolVersion.V16;
import static com.obleno.sdk.csapi.AdRequestParameters.ProtocolVersion.V20;
import static com.obleno.sdk.csapi.AdRequestParameters.ProtocolVersion.V30;
import static com.obleno.sdk.csapi.AdRequestParameters.ProtocolVersion.V40;

public class AdParser implements AdListener2 {
    /**
     * CompositeAd overrides this default with "composite".
     */
    public String adId = "";
    /**
     * A parent CompositeAd reads this flag to decide whether all of its composite children have
     * finished.
     */
    public boolean completed = false;

    public static AdParser parse(Element xml, AdData.AdDeliveryType adDeliveryType) {
        KeyValue typeVersion;
        // A root tag of "template" is treated as VAST at version V11.
        if (xml.getTagName().equalsIgnoreCase("template")) {
            typeVersion = new KeyValue(OblenoProtocolType.VAST.toString(), V11.version);
        } else if (xml.getTagName().equalsIgnoreCase(OblenoProtocolType.VAST.toString())) {
            String vastVersion = xml.getAttribute("version");
            // Exact string match: "4.0" maps to V40 and "3.0" maps to V30. Anything else, such as
            // "2.0", "4.1" or an absent attribute, maps to V20.
            if (vastVersion.equals("4.0")) {
                typeVersion = new KeyValue(OblenoProtocolType.VAST.toString(), V40.version);
            } else if (vastVersion.equals("3.0")) {
                typeVersion = new KeyValue(OblenoProtocolType.VAST.toString(), V30.version);
            } else {
                typeVersion = new KeyValue(OblenoProtocolType.VAST.toString(), V20.version);
            }
        } else if (xml.getTagName().equalsIgnoreCase(OblenoProtocolType.DAAST.toString())) {
            typeVersion = new KeyValue(OblenoProtocolType.DAAST.toString(), V10.version);
        } else {
            // Any other root maps to OBLENO V16, which the following check rejects, so parse
            // returns null.
            typeVersion = new KeyValue(OblenoProtocolType.OBLENO.toString(), V16.version);
        }
        if (!(typeVersion.key.equalsIgnoreCase(OblenoProtocolType.VAST.toString()) || typeVersion.key.equalsIgnoreCase(OblenoProtocolType.DAAST.toString()))) {
            return null;
        }
        // For DAAST with client-side delivery, the text of the first Error element anywhere under
        // the root is fired once, before any Ad is parsed. If reading that text throws, null is
        // passed to fireAndForget.
        if (typeVersion.key.equalsIgnoreCase(OblenoProtocolType.DAAST.toString()) && adDeliveryType == AdData.AdDeliveryType.CLIENT_SIDE) {
            NodeList errorEl = xml.getElementsByTagName("Error");
            String errorUrl = null;
            if (errorEl != null && errorEl.getLength() >= 1) {
                try {
                    errorUrl = errorEl.item(0).getTextContent();
                } catch (Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.b", "Error getting error tag ");
                }
                Tracker.fireAndForget(errorUrl);
            }
        }
        // getElementsByTagName counts Ad elements at any depth, not just direct children of the
        // root.
        int numberOfAds = xml.getElementsByTagName("Ad").getLength();
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "numberOfAds=" + numberOfAds);
        if (numberOfAds > 1) {
            CompositeAd compositeAd = new CompositeAd();
            // && binds tighter than ||, so DAAST passes whatever its version, while VAST passes
            // only at 2.0, 3.0 or 4.0. A VAST template root (V11) with several Ads therefore
            // returns an empty CompositeAd.
            if (typeVersion.key.equalsIgnoreCase(OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT)) || typeVersion.key.equalsIgnoreCase(OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT)) && (typeVersion.value.equals(V40.version) || typeVersion.value.equals(V30.version) || typeVersion.value.equals(V20.version))) {
                NodeList ads = xml.getElementsByTagName("Ad");
                for (int i = 0; i < ads.getLength(); i++) {
                    Element ad = (Element) ads.item(i);
                    // The first Wrapper or InLine child decides the class: Wrapper gives
                    // VastWrapper, and anything else gives VastAdParser.
                    if (XmlUtils.findChildTagIn(ad, new String[]{"Wrapper", "InLine"}).equalsIgnoreCase("Wrapper")) {
                        compositeAd.addChild(new VastWrapper(ad));
                    } else {
                        compositeAd.addChild(new VastAdParser(ad));
                    }
                }
            }
            return compositeAd;
        } else if (numberOfAds <= 0) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.b", "No Ad tag found in the vast xml response!");
            return null;
        } else {
            // With exactly one Ad, that element is fetched by XmlUtils.getElementWithContent
            // rather than by index.
            Element adXml = XmlUtils.getElementWithContent(xml, "Ad", true);
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "adXML=" + adXml);
            if (typeVersion.key.equalsIgnoreCase(OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT)) || typeVersion.key.equalsIgnoreCase(OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT)) && (typeVersion.value.equals(V40.version) || typeVersion.value.equals(V30.version) || typeVersion.value.equals(V20.version))) {
                if (XmlUtils.findChildTagIn(adXml, new String[]{"Wrapper", "InLine"}).equalsIgnoreCase("Wrapper")) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "Wrapper ad");
                    return new VastWrapper(adXml);
                }
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "InLine ad");
                // A NullPointerException thrown while building the inline parser is logged and
                // turned into a null result.
                try {
                    return new VastAdParser(adXml);
                } catch (NullPointerException ex) {
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.b", ex.getClass().getSimpleName() + ": " + ex.getMessage());
                    return null;
                }
            }
        }
        // Reached for a single Ad under a VAST template root (V11).
        return null;
    }

    /**
     * The base returns null, and CompositeAd.buildAds iterates each child's result, so every child
     * added there must override this.
     */
    public ArrayList<AdCreative> buildAds(AdRequest request) {
        Logger.log(LoggingBehavior.ERRORS, "b", "46 Override");
        return null;
    }

    @Override
    public void onError(String errorMessage) {
        Logger.log(LoggingBehavior.ERRORS, "b", "Override 219");
    }

    @Override
    public void onCompleted() {
        Logger.log(LoggingBehavior.ERRORS, "b", "Override 213");
    }
}

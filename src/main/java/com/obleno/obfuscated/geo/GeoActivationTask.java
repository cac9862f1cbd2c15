/*
 * Runs once on a background thread to fetch an XML ad response from the trigger's URL and apply
 * it. On HTTP 200 it parses the body, URL-decodes the first AdParameters text into an event list,
 * hands it to the callback cast as an interactive-ads controller, and then fires each Impression
 * URL. The trigger's running flag is cleared on the non-200 return and after the try block,
 * including after a caught exception, which is what lets the trigger start another task.
 */
package com.obleno.obfuscated.geo;

import com.obleno.obfuscated.interactive2.InteractiveAdsController;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.obfuscated.tracking.Tracker;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.List;

import org.w3c.dom.Element;

public class GeoActivationTask implements java.lang.Runnable {

    // ----------------------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------------------

    public final GeoActivationTrigger trigger;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------------------------

    public GeoActivationTask(GeoActivationTrigger aTrigger) {
        trigger = aTrigger;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Runnable
    // ----------------------------------------------------------------------------------------------------------------

    public void run() {

        try {

            // Connect and read timeouts of 30 seconds each bound how long the running flag can
            // stay set when the server stalls.
            HttpURLConnection conn = (HttpURLConnection)trigger.url.openConnection();
            conn.setReadTimeout(30000); // milliseconds
            conn.setConnectTimeout(30000); // milliseconds
            conn.setInstanceFollowRedirects(true);

            // Any status other than exactly 200 counts as failure; the flag is cleared here
            // because the return skips the reset at the end of run.
            if (conn.getResponseCode() != 200) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "dynamicGeoActivation Exception: responseCode " + conn.getResponseCode());
                trigger.running.set(false);
                return;
            }

            Element adElement = XmlUtils.parseDocument(conn.getInputStream());

            List<String> adParametersList = XmlUtils.getTextList(adElement, "AdParameters", true);
            List<String> impressions = XmlUtils.getTextList(adElement, "Impression", true);

            if (adParametersList != null && adParametersList.size() > 0) {
                // Only the first AdParameters entry is used, decoded as UTF-8, so '+' becomes a
                // space and %XX sequences become characters; without any AdParameters nothing is
                // applied and no impressions are fired.
                String adParameters = URLDecoder.decode(adParametersList.get(0), "UTF-8");

                EventList fromVAST = new EventList(adParameters);

                GeoActivationCallback callback = trigger.callback;
                // A callback of any other type throws ClassCastException here, which the catch
                // below logs, and the impression loop is then never reached.
                InteractiveAdsController interactiveAdsController = (InteractiveAdsController) callback;
                interactiveAdsController.handleEventList(fromVAST);

                // impressions are only reported once the ad parameters have been applied
                if (impressions != null && impressions.size() > 0) {
                    for (String impressionUrl: impressions) {
                        Tracker.fireAndForget(impressionUrl);
                    }
                }
            }

        } catch (Exception exc) {
            // Exceptions are logged and not rethrown, so the flag reset below still runs.
            TextUtils2.logException(exc, TextUtils2.appendExceptionName(exc, TextUtils2.newBuilder("dynamicGeoActivation Exception:"), " with message:"), LoggingBehavior.ERRORS, "InteractiveAds");
        }

        trigger.running.set(false);
    }
}

/*
 * Downloads an ad response over HTTP, through the configured proxy when one is set, parses it as
 * XML into an AdParser result and reports success or failure to a single listener. fetch opens the
 * connection and checks the status, then hands the stream to parseResponse. parseResponse either
 * finishes through onCompleted or, for a composite response, passes loading to that composite with
 * this fetcher as its parentListener. The static compositeCount is shared by every instance and
 * limits how many composites are followed in a row. VastWrapper creates a nested fetcher of this
 * kind with the wrapper as its listener.
 */
package com.obleno.obfuscated.fetch;

import com.obleno.obfuscated.network.ProxySettings;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.vast.AdListener2;
import com.obleno.obfuscated.vast.AdParser;
import com.obleno.obfuscated.vast.CompositeAd;
import com.obleno.obfuscated.vast.EmptyCreative;
import com.obleno.sdk.AdData;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdFetcher implements AdListener2 {
    /**
     * Read from SdkSettings once, when the class is loaded; later changes to the settings do not
     * reach it.
     */
    public static int maxCompositeDepth = SdkSettings.getInstance().maxWrapperRedirects;
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds; at the default of 0
     * HttpURLConnection waits without limit.
     */
    public static int timeout;
    public AdListener2 listener;
    public AdParser adResponse;
    /**
     * Time spent in getResponseCode, set even when that call fails.
     */
    public long responseTimeMillis;
    /**
     * Static, so one count is shared by all fetchers, including the nested ones that wrappers
     * create.
     */
    public static int compositeCount = 0;
    /**
     * As reported by HttpURLConnection, which gives -1 when the server sends no length.
     */
    public int contentLength;
    public HttpURLConnection connection = null;

    public void fetch(String adURL, AdData.AdDeliveryType deliveryType) {
        URL url;

        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.f.a", "load " + adURL);
        try {
            // A null or malformed URL ends the fetch here with a single reportError, before any
            // connection is opened.
            url = new URL(adURL);
        } catch (MalformedURLException ex) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.f.a", "csi-bad-URL", Logger.Category.FETCHING_ADS, "url is null");
            reportError(ex.toString());
            return;
        }

        try {
            // Use the configured HTTP proxy when one is set
            if (ProxySettings.proxyHost != null) {
                // The host is resolved here, so a failed name lookup surfaces as an IOException
                // and is reported like a connection error.
                InetAddress addr = InetAddress.getByName(ProxySettings.proxyHost);

                InetSocketAddress socks5Proxy =
                        new InetSocketAddress(addr, ProxySettings.proxyPort);
                connection = (HttpURLConnection) url.openConnection(
                        new Proxy(Proxy.Type.HTTP, socks5Proxy));
            } else
                connection = (HttpURLConnection) url.openConnection();

            connection.setReadTimeout(AdFetcher.timeout);
            connection.setConnectTimeout(AdFetcher.timeout);

        } catch (IOException ex) {
            reportError(ex.toString());
            return;
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.f.a","set timer at " + AdFetcher.timeout + " miliseconds");

        InputStream is = null;
        int statusCode;
        long t0 = System.currentTimeMillis();
        try {
            // getResponseCode is the call that connects and sends the request, so timeouts and
            // network errors show up here.
            statusCode = connection.getResponseCode();
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.f.a", "csi-didFailWithError", Logger.Category.FETCHING_ADS, ex.getMessage());
            reportError(ex.toString());
            return;
        } finally {
            long t1 = System.currentTimeMillis();
            responseTimeMillis = t1 - t0;
        }

        // Any status other than exactly 200, including 204 or other 2xx codes, is reported as an
        // error.
        if (statusCode != 200) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.f.a", "csi-didFailWithError", Logger.Category.FETCHING_ADS, "response code: " + statusCode);
            reportError("INCORRECT RETURN CODE: " + statusCode);
        } else {
            try {
                is = connection.getInputStream();
                contentLength = connection.getContentLength();
            } catch (IOException e) {
                reportError(e.toString());
                return;
            }

            // parseResponse reads the whole stream before the connection is disconnected below.
            parseResponse(is, deliveryType);
        }

        connection.disconnect();
    }

    /**
     * Logs the error and forwards it to the listener.
     */
    public final void reportError(String error) {
        // Resetting compositeCount lets the next fetch start a fresh composite chain after a
        // failure anywhere in the current one.
        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.f.a", "exampleads errorExit " + error);
        compositeCount = 0;

        if (listener != null)
            listener.onError(error);
    }

    public void parseResponse(InputStream inputStream, AdData.AdDeliveryType deliveryType) {
        DocumentBuilder db = null;
        Document doc;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep external entities out of the parsed response
        try {
            // If the factory rejects either feature, parsing continues with the parser's default
            // entity handling.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // the parser does not support these features
        }

        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            reportError(e.toString());
        }

        try {
            InputSource inputSource = new InputSource(inputStream);
            doc = db.parse(inputSource);
            // normalize merges adjacent text nodes, so text lookups on the tree see each text
            // value as a single node.
            doc.getDocumentElement().normalize();

            adResponse = AdParser.parse(doc.getDocumentElement(), deliveryType);
            if (adResponse != null) {
                // Example with maxCompositeDepth 5: composites are followed while compositeCount
                // is 0 to 3, so four nested loads happen and a fifth composite response is
                // completed like any other ad.
                if (adResponse.adId.equalsIgnoreCase("composite") && compositeCount < maxCompositeDepth - 1) {
                    compositeCount++;
                    CompositeAd compositeAd = (CompositeAd) adResponse;
                    // Loading passes to the composite with this fetcher as its parentListener;
                    // returning here skips onCompleted and leaves compositeCount raised.
                    compositeAd.parentListener = this;
                    compositeAd.load(deliveryType);
                    return;
                }
            }

            // Reached for non-composite responses, for a null parse result and when the depth
            // limit is hit; onCompleted then reports adResponse as it is, possibly null.
            compositeCount = 0;
            onCompleted();
        } catch (SAXException | IOException | DOMException e) {
            reportError(e.toString());

        } catch (Exception e) {
            reportError(e.toString());
        }
    }

    /**
     * Logs the parsed adResponse and forwards completion to listener without touching
     * compositeCount, which parseResponse resets before calling it.
     */
    @Override
    public void onCompleted() {
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.f.a", TextUtils2.builderOf("Request completed:").append(adResponse).toString());
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.f.a", TextUtils2.builderOf("anounce listener:").append(listener).toString());

        if (listener != null)
            listener.onCompleted();
    }

    @Override
    public void onError(String error) {
        // A failure reported back to this fetcher replaces the last parsed response with an
        // EmptyCreative before the listener is told.
        adResponse = new EmptyCreative();
        compositeCount = 0;
        if (listener != null)
            listener.onError(error);
    }
}

/*
 * Sends tracking requests as HTTP GETs and reports each outcome through the logger. sendEvent
 * resets currentUrl from baseUrl and fills the ad-state placeholders for AdReport and
 * AdCustomClick. It then applies the shared placeholder replacement and reads the response code.
 * Along the way it logs start, finish or failure, each with a map payload built from currentUrl.
 * fireAndForget makes the same kind of request for a bare URL on the shared executor, but skips
 * state substitution and returns no result. currentUrl is overwritten by each sendEvent, so it
 * holds the URL of the latest send.
 */
package com.obleno.obfuscated.tracking;

import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class Tracker {
    public String baseUrl;
    /**
     * Set by sendEvent before any info map is built, since every payload copies this value.
     */
    public String currentUrl;
    public int counter;
    public String trackerId;

    /**
     * Line breaks are stripped before the URL is stored, so a URL that contained them is kept as
     * one line.
     */
    public Tracker(String url, String id) {
        this.counter = 0;
        this.baseUrl = InteractiveAdsUtils.stripLineBreaks(url);
        this.trackerId = id;
        Logger.log(LoggingBehavior.INFORMATIONAL, "h", "new tracker " + this + ": url=" + this.baseUrl + " id=" + this.trackerId);
    }

    /**
     * Queues one request on the shared executor and returns at once. The response code is only
     * logged. Only the shared placeholders are replaced, and no load start, finish or failure
     * events are emitted.
     */
    public static void fireAndForget(final String url) {
        try {
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    StringBuilder sb = TextUtils2.builderOf(" executing track event:base url=");
                    sb.append(url);
                    Logger.log(LoggingBehavior.INFORMATIONAL, Tracker.getLogTag(), sb.toString());
                    if (InteractiveAdsUtils.isNonEmptyString(url)) {
                        String decoratedUrl = InteractiveAdsUtils.replacePlaceholders(url);
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", "decorated url=" + decoratedUrl);
                        URL requestUrl = null;
                        try {
                            // A malformed URL leaves requestUrl null, which skips the connection
                            // step instead of ending the task with an exception.
                            requestUrl = new URL(decoratedUrl);
                        } catch (Exception e) {
                            LoggingBehavior logging = LoggingBehavior.ERRORS;
                            StringBuilder append = TextUtils2.append(e, new StringBuilder(), "::");
                            TextUtils2.logException(e, append, logging, "com.obleno.obfuscated.o.h");
                        }
                        HttpURLConnection httpURLConnection = null;
                        if (requestUrl != null) {
                            try {
                                httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
                                // openConnection does not contact the server; the request goes out
                                // at getResponseCode. Only the read timeout is set, so the connect
                                // phase uses the platform default.
                                httpURLConnection.setReadTimeout(30000);
                                httpURLConnection.setInstanceFollowRedirects(true);
                            } catch (IOException e) {
                                StringBuilder ioMessage = TextUtils2.builderOf("HttpURLConnection IOException::");
                                ioMessage.append(e.getMessage());
                                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", ioMessage.toString());
                            } catch (Exception e) {
                                LoggingBehavior logging = LoggingBehavior.ERRORS;
                                TextUtils2.logException(e, TextUtils2.builderOf("HttpURLConnection Exception::"), logging, "com.obleno.obfuscated.o.h");
                            }
                        }
                        if (httpURLConnection != null) {
                            int responseCode = 0;
                            try {
                                responseCode = httpURLConnection.getResponseCode();
                                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", "Response:" + responseCode + " on:" + decoratedUrl);
                            } catch (IOException e) {
                                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "IOException::response code=" + responseCode + " url:" + decoratedUrl + " error message:" + e.getMessage());
                            } catch (Exception e) {
                                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "Exception urlConnection.getResponseCode() ::response code=" + responseCode + " error message:" + e.getMessage());
                            } finally {
                                // The finally block releases the connection whether or not a
                                // response code was read.
                                httpURLConnection.disconnect();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A rejected submission is logged here rather than passed on to the caller.
            LoggingBehavior logging = LoggingBehavior.ERRORS;
            StringBuilder executeMessage = TextUtils2.builderOf("execute exception:");
            TextUtils2.logExceptionString(e, executeMessage, logging, "com.obleno.obfuscated.o.h");
        }
    }

    /**
     * Returns true whenever baseUrl passes isNonEmptyString, even if the URL is malformed or the
     * request fails. It returns false only for an empty URL, and all other failures show up only
     * in the log events.
     */
    public boolean sendEvent(TrackingEvent trackingEvent) {
        int responseCode = 0;
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", trackingEvent.name + " executing track event:base url=" + this.baseUrl);
        String errorMessage = "";
        if (InteractiveAdsUtils.isNonEmptyString(this.baseUrl)) {
            // Resetting from baseUrl on each call stops the substitutions of a previous event from
            // carrying over.
            this.currentUrl = this.baseUrl;
            String eventName = trackingEvent.name;
            // Only these two event names get the ad-state placeholders filled, and every other
            // event goes straight to the shared replacement.
            if (eventName == "AdReport" || eventName == "AdCustomClick") {
                String decoratedUrl = this.currentUrl;
                AdStateInfo stateInfo = trackingEvent.stateInfo;
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", decoratedUrl + "::" + stateInfo);
                new Date().getTime();
                int time = stateInfo != null ? stateInfo.getDisplayTime() : 0;
                // Volume becomes 100 and paused becomes true whatever stateInfo holds, and
                // displayTime comes from stateInfo or is 0. Patterns ignore case and accept square
                // or curly brackets. For example, ?t=[DisplayTime]&v={volume} with displayTime 7
                // becomes ?t=7&v=100.
                String replaced = decoratedUrl.replaceAll("(?i:\\[volume\\]|\\{volume\\})", "" + 100).replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})", "" + time).replaceAll("(?i:\\[paused\\]|\\{paused\\})", "" + true);
                // A deltaTime of -1 or less leaves the deltatime token unchanged going into
                // replacePlaceholders.
                if (stateInfo != null && stateInfo.deltaTime > -1) {
                    decoratedUrl = replaced.replaceAll("(?i:\\[deltatime\\]|\\{deltatime\\})", "" + stateInfo.deltaTime);
                } else {
                    decoratedUrl = replaced;
                }
                // The same rule applies to the click coordinates: -1 or less leaves the token in
                // place, while the default 0 is written as 0.
                if (stateInfo != null && stateInfo.clickX > -1) {
                    decoratedUrl = decoratedUrl.replaceAll("(?i:\\[clickx\\]|\\{clickx\\})", "" + stateInfo.clickX);
                }
                if (stateInfo != null && stateInfo.clickY > -1) {
                    decoratedUrl = decoratedUrl.replaceAll("(?i:\\[clicky\\]|\\{clicky\\})", "" + stateInfo.clickY);
                }
                this.currentUrl = decoratedUrl;
            }
            // Runs for every event, after the ad-state substitutions, so those tokens are already
            // filled when it runs.
            this.currentUrl = InteractiveAdsUtils.replacePlaceholders(this.currentUrl);
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", "decorated url=" + this.currentUrl);
            URL url = null;
            try {
                // A malformed URL is logged with a TrackerUrlInfo payload and leaves url null, so
                // no request is made and the method still returns true.
                url = new URL(this.currentUrl);
            } catch (MalformedURLException e) {
                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "trackLoaderLoading", Logger.Category.REPORTING_ADS, "MalformedURLException::" + e.getMessage(), new TrackerUrlInfo(this));
            } catch (Exception e) {
                LoggingBehavior logging = LoggingBehavior.ERRORS;
                TextUtils2.logException(e, TextUtils2.builderOf("Exception::"), logging, "com.obleno.obfuscated.o.h");
            }
            HttpURLConnection httpURLConnection = null;
            if (url != null) {
                try {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setInstanceFollowRedirects(true);
                } catch (IOException e) {
                    StringBuilder ioMessage = TextUtils2.builderOf("HttpURLConnection IOException::");
                    ioMessage.append(e.getMessage());
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", ioMessage.toString());
                } catch (Exception e) {
                    LoggingBehavior logging = LoggingBehavior.ERRORS;
                    TextUtils2.logException(e, TextUtils2.builderOf("HttpURLConnection Exception::"), logging, "com.obleno.obfuscated.o.h");
                }
            }
            if (httpURLConnection != null) {
                // This start time is the base for the duration in the finish and failure payloads.
                long currentTimeMillis = System.currentTimeMillis();
                Logger.log(LoggingBehavior.NETWORK_REQUESTS, "com.obleno.obfuscated.o.h", "trackLoaderLoading", Logger.Category.REPORTING_ADS, "OblenoTrackLoader -> load URL", new TrackerLoadStartInfo(this));
                try {
                    // Sends the request and blocks until the headers arrive or the 30000 ms (30 s)
                    // read timeout ends.
                    responseCode = httpURLConnection.getResponseCode();
                    Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", "Response:" + responseCode + " on:" + this.currentUrl);
                    // Only exactly 200 counts as success. Any other code, such as 204, or the
                    // final code after followed redirects if it is not 200, is reported as a
                    // failure in the finally block.
                    if (responseCode == 200) {
                        Logger.log(LoggingBehavior.NETWORK_REQUESTS, "com.obleno.obfuscated.o.h", "trackLoaderFinished", Logger.Category.REPORTING_ADS, "connectionDidFinishLoading", new TrackerLoadFinishInfo(this, currentTimeMillis));
                    } else {
                        errorMessage = "response code= " + responseCode;
                    }
                } catch (IOException e) {
                    // When getResponseCode throws, responseCode stays 0, so the failure payload
                    // reports errorCode 0.
                    errorMessage = "IOException::response code= " + responseCode + " url: " + this.currentUrl + " error message: " + e.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", errorMessage);
                } catch (Exception e) {
                    errorMessage = "Exception urlConnection.getResponseCode() ::response code= " + responseCode + " error message: " + e.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", errorMessage);
                } finally {
                    // Any outcome other than 200 is reported as a failed load
                    if (responseCode != 200) {
                        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "trackLoaderFailed", Logger.Category.REPORTING_ADS, errorMessage, new TrackerLoadErrorInfo(this, currentTimeMillis, responseCode));
                    }
                    httpURLConnection.disconnect();
                }
            }
            return true;
        }
        // An empty baseUrl sends nothing and logs a trackLoaderLoading error that names the event.
        StringBuilder emptyUrlMessage = TextUtils2.builderOf("MalformedURLException:: empty url for event: ");
        emptyUrlMessage.append(trackingEvent.name);
        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "trackLoaderLoading", Logger.Category.REPORTING_ADS, emptyUrlMessage.toString());
        return false;
    }

    /**
     * Log tag used for the first line that fireAndForget logs.
     */
    public static String getLogTag() {
        return "h";
    }
}

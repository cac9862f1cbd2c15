/*
 * Builds ad request URLs from request parameters, fetches and parses the ad response on a worker
 * thread, and turns each parsed ad into a MediaAdResponse with its own event tracker before
 * handing the list to the caller's handler. The public requestAd overloads wrap the work in a
 * TrackingListener: onTrackingStop does the fetch and stores the result or error, and
 * onTrackingStart reports what was stored. startThread runs that listener on a daemon thread that
 * is always started from the main looper. Fetching goes through requestAdUrl or parseAdStream,
 * which both call setupFetcher first, so a fresh AdFetcher and listener write into the shared
 * responses field. A second part keeps a static list of pending tasks and schedules them on the
 * main handler against an ad play clock that pause, resume and seekTo maintain, scaled by
 * playbackRate.
 */
package com.obleno.obfuscated.adrequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obleno.obfuscated.ad.AdRequestOptions;
import com.obleno.obfuscated.ad.MediaAdResponse;
import com.obleno.obfuscated.network.ProxySettings;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.fetch.AdFetcher;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.session.AdEventListener;
import com.obleno.obfuscated.threading.MainThreadRunnable;
import com.obleno.obfuscated.tracking.AdStateInfo;
import com.obleno.obfuscated.tracking.EventTracker;
import com.obleno.obfuscated.tracking.TrackingData;
import com.obleno.obfuscated.tracking.TrackingEvent;
import com.obleno.obfuscated.vast.AdListener2;
import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.csapi.AdQueryComponent;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdsLoader;
import com.obleno.sdk.csapi.DFPAdRequestParameters;
import com.obleno.sdk.csapi.handlers.AdMultiRequestHandlerInterface;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds the results of the latest request (URL, size, time, parsed responses) in instance fields
 * that the finish logs read after a fetch, plus the play clock used for task scheduling.
 */
public class AdRequestLoader implements AdsLoader {
    /**
     * Static, so every loader in the process shares it. Each constructor resets it to false, and
     * the first server-URL fetchAds call after that writes a fresh session id and sets it to true.
     */
    public static boolean sessionInitialized = false;
    /**
     * Replaced with a new AdRequest by each setupFetcher call and passed to buildAds when the
     * parsed response is converted.
     */
    public AdRequest requestStats;
    /**
     * URL of the latest request. requestAdUrl and the DFPAdRequestParameters overload set it, and
     * the start and finish log maps read it.
     */
    public String currentUrl;
    /**
     * Copied from the fetcher's contentLength after each requestAdUrl fetch and logged under
     * dataLengthKey on success.
     */
    public int dataLength;
    /**
     * Copied from the fetcher's responseTimeMillis after each requestAdUrl fetch and logged in
     * both the success and the error log maps.
     */
    public long duration;
    /**
     * Keys for the extra-data maps passed to Logger.log when a request starts or finishes.
     */
    public String durationKey = "duration";
    public String adsReceivedKey = "adsReceived";
    public String dataLengthKey = "dataLength";
    public String requestUrlKey = "requestURL";
    public String errorKey = "error";
    /**
     * Receives ad event types through dispatchEventType.
     */
    public AdEventListener eventListener;
    public Context context;
    /**
     * Filled by the listener built in setupFetcher. It is null when the response had no ads or
     * failed, and the request listeners report null as an error.
     */
    public ArrayList<AdResponse> responses;
    /**
     * Recreated by setupFetcher before every fetch or parse.
     */
    public AdFetcher fetcher;
    /**
     * Path of the directory that the constructor creates under the app's files directory.
     */
    public String cacheDir;
    /**
     * Keeps only the most recently started request thread.
     */
    public Thread worker;
    /**
     * Play speed factor. resume divides task delays by it, and pause multiplies elapsed wall time
     * by it.
     */
    public float playbackRate = 1.f;
    /**
     * Rebuilt on each server-URL fetchAds call, then possibly replaced by the id stored in shared
     * preferences.
     */
    public String sessionId = "";
    /**
     * Wall-clock milliseconds set by resume. pause subtracts it from the current time to measure
     * the last playing stretch.
     */
    public long playStartTime; //start time
    /**
     * Milliseconds of ad play already scaled by playbackRate. Pending-task delays are measured
     * against this value.
     */
    public long playedTime;   // ad total played  time

    /**
     * Forwards with only the multi handler, so on success that handler receives every parsed ad.
     * The synchronized lock is held only while the request is scheduled, not during the fetch,
     * which runs on the worker thread.
     */
    @Override
    public synchronized void requestAd(AdRequestParameters adRequestParameters, AdMultiRequestHandlerInterface adMultiRequestHandlerInterface) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        this.requestAdWithHandlers(adRequestParameters, adMultiRequestHandlerInterface, null);
    }

    /**
     * Forwards with only the single handler, so on success it receives just the first parsed ad.
     */
    @Override
    public synchronized void requestAd(AdRequestParameters adRequestParameters, AdRequestHandlerInterface adRequestHandlerInterface) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
        this.requestAdWithHandlers(adRequestParameters, null, adRequestHandlerInterface);
    }

    /**
     * Wraps fetchAds in a TrackingListener and starts it on a worker thread. Either handler may be
     * null, and each non-null handler gets the same outcome.
     */
    public final void requestAdWithHandlers(final AdRequestParameters parameters, final AdMultiRequestHandlerInterface multiHandler, final AdRequestHandlerInterface handler) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {

        // The two callbacks share state only through the adResponses and requestError fields of
        // this anonymous object: onTrackingStop fills them and onTrackingStart reads them.
        TrackingListener listener = new TrackingListener() {
            public ArrayList<AdResponse> adResponses = null;
            public OblenoSDKError requestError = null;

            @Override
            public void onTrackingStart() {
                // A null list with no recorded exception covers two cases: fetchAds returned null
                // (bad referrer, no zone, rejected server) or the response held no usable ads.
                // Both are reported with the generic no-response message.
                if (this.requestError != null || this.adResponses == null) {
                    if (this.requestError == null) {
                        this.requestError = new OblenoSDKError("no response from the ad request: the request timed out or host unreachable, etc");
                    }

                    if (handler != null) {
                        handler.onResponseError(this.requestError);
                    }

                    if (multiHandler != null) {
                        multiHandler.onResponseError(this.requestError);
                    }

                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, getLogTag(), "finished-ad-req-error", Logger.Category.FETCHING_ADS, "Finished ad request: no ad could be selected", new HashMap<String, Object>() {
                        {
                            this.put(AdRequestLoader.this.durationKey, AdRequestLoader.this.duration);
                            this.put(AdRequestLoader.this.errorKey, "no ad could be selected");
                            this.put(AdRequestLoader.this.requestUrlKey, AdRequestLoader.this.currentUrl);
                        }
                    });
                } else {
                    // A non-null list always has at least one element, because setupFetcher
                    // creates the list only when the ad count is above zero, so get(0) does not
                    // fail.
                    if (handler != null) {
                        handler.onResponseReady(this.adResponses.get(0));
                    }

                    if (multiHandler != null) {
                        multiHandler.onMultiResponseReady(this.adResponses);
                    }

                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, getLogTag(), "finished-ad-req", Logger.Category.FETCHING_ADS, "Finished ad request", new HashMap<String, Object>() {
                        {
                            this.put(AdRequestLoader.this.durationKey, AdRequestLoader.this.duration);
                            this.put(AdRequestLoader.this.adsReceivedKey, adResponses.size());
                            this.put(AdRequestLoader.this.dataLengthKey, AdRequestLoader.this.dataLength);
                            this.put(AdRequestLoader.this.requestUrlKey, AdRequestLoader.this.currentUrl);
                        }
                    });
                }
            }

            @Override
            public void onTrackingStop() {
                // Any Throwable, including the reflective exceptions fetchAds declares, is caught
                // and turned into an OblenoSDKError that carries the exception class name and
                // message, so nothing escapes the worker thread.
                try {
                    this.adResponses = AdRequestLoader.this.fetchAds(parameters);
                } catch (Throwable e) {
                    Logger.log(LoggingBehavior.ERRORS, getLogTag(), "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
                    this.requestError = new OblenoSDKError(e.getClass().getSimpleName() + " e=" + e.getMessage());
                }

            }
        };


        // On the main thread the worker starts directly. From any other thread the start is posted
        // to the main looper, so the Thread is always created on the main thread and the caller
        // returns before the request begins.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.startThread(listener, true, "RequestWizz");
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    AdRequestLoader.this.startThread(listener, true, "RequestWizz");
                }
            });
        }
    }

    @Override
    synchronized public void requestAd(final DFPAdRequestParameters dfpParameters, final AdMultiRequestHandlerInterface handler) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {

        // When the dfpSupportEnabled setting is off, the handler gets an error right away and
        // nothing is fetched.
        if (!SdkSettings.getInstance().dfpSupportEnabled) {
            Logger.log(LoggingBehavior.ERRORS, getLogTag(), "dfp-csi-didFailWithError", Logger.Category.FETCHING_ADS, "DFP not enabled");
            handler.onResponseError(new OblenoSDKError("Could not execute ad request because DFP support is not enabled"));
            return;
        }

        // Set before the thread starts, so the finish log maps show the decorated URL even if the
        // fetch throws before requestAdUrl stores it.
        this.currentUrl = dfpParameters.getDecoratedURL();
        TrackingListener listener = new TrackingListener() {
            public ArrayList<AdResponse> adResponses = null;
            public OblenoSDKError requestError = null;

            @Override
            public void onTrackingStart() {
                // Follows the same reporting rules as requestAdWithHandlers, but only for the
                // multi handler, which receives the whole list.
                if (this.requestError != null || this.adResponses == null) {
                    if (this.requestError == null) {
                        this.requestError = new OblenoSDKError("no response from the ad request: the request timed out or host unreachable, etc");
                    }

                    if (handler != null) {
                        handler.onResponseError(this.requestError);
                    }
                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, getLogTag(), "finished-ad-req-error", Logger.Category.FETCHING_ADS, "Finished ad request: no ad could be selected", new HashMap<String, Object>() {
                        {
                            this.put(AdRequestLoader.this.durationKey, AdRequestLoader.this.duration);
                            this.put(AdRequestLoader.this.errorKey, "no ad could be selected");
                            this.put(AdRequestLoader.this.requestUrlKey, AdRequestLoader.this.currentUrl);
                        }
                    });
                } else {

                    if (handler != null) {
                        handler.onMultiResponseReady(this.adResponses);
                    }

                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, getLogTag(), "finished-ad-req", Logger.Category.FETCHING_ADS, "Finished ad request", new HashMap<String, Object>() {
                        {
                            this.put(AdRequestLoader.this.durationKey, AdRequestLoader.this.duration);
                            this.put(AdRequestLoader.this.adsReceivedKey, adResponses.size());
                            this.put(AdRequestLoader.this.dataLengthKey, AdRequestLoader.this.dataLength);
                            this.put(AdRequestLoader.this.requestUrlKey, AdRequestLoader.this.currentUrl);
                        }
                    });
                }
            }

            @Override
            public void onTrackingStop() {
                try {
                    // Fetches the decorated URL as a client-side delivery with the parameters'
                    // timeout and skips the URL building in fetchAds.
                    this.adResponses = AdRequestLoader.this.requestAdUrl(AdRequestLoader.this.currentUrl, AdData.AdDeliveryType.CLIENT_SIDE, dfpParameters.timeout);
                } catch (Throwable e) {
                    Logger.log(LoggingBehavior.ERRORS, AdRequestLoader.getLogTag(), "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
                    this.requestError = new OblenoSDKError(e.getClass().getSimpleName() + " e=" + e.toString());
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.startThread(listener, true, "RequestWizz");
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    AdRequestLoader.this.startThread(listener, true, "RequestWizz");
                }
            });
        }
    }

    /**
     * The listener runs inside MainThreadRunnable on a new thread. A daemon thread does not by
     * itself keep the JVM alive.
     */
    public final void startThread(TrackingListener listener, boolean daemon, String nameThread) {
        this.worker = new Thread(new MainThreadRunnable(listener));
        this.worker.setDaemon(daemon);
        this.worker.setName(nameThread);
        this.worker.start();
    }

    @Override
    public void setProxy(String host, int port) {
        // Stores the proxy in the ProxySettings statics and also sets the JVM-wide http.proxyHost
        // and http.proxyPort system properties. These affect every plain-HTTP connection in the
        // process; no https properties are set.
        ProxySettings.proxyHost = host;
        ProxySettings.proxyPort = port;
        String portToSet = Integer.toString(port);
        System.setProperty("http.proxyHost", host);

        System.setProperty("http.proxyPort", portToSet);
    }

    /**
     * Selects by enum ordinal position, not by constant. Type 0 with version 0 gives the 4.0
     * request path, type 0 with version 1 to 3 gives the PHP index path, type 1 gives the other
     * index path, and anything else gives null. The index paths end in "?" so fetchAds can append
     * query parameters straight after them.
     */
    public final String buildEndpointPath(AdRequestParameters.OblenoProtocolType oblenoProtocolType, AdRequestParameters.ProtocolVersion protocolVersion) {
        String endpointPath = null;
        switch (oblenoProtocolType.ordinal()) {
            case 0:
                switch (protocolVersion.ordinal()) {
                    case 0:
                        endpointPath = "/vast/4.0/request";
                        break;
                    case 1:
                    case 2:
                    case 3:
                        endpointPath = "/www/delivery/swfIndex.php?";
                        break;
                    default:
                        endpointPath = null;
                        break;
                }
                break;
            case 1:
                endpointPath = "/daastIndex?";
                break;
        }
        return endpointPath;
    }

    /**
     * Returns the parsed ads, or null when no request is made. A direct selection URL wins.
     * Otherwise the referrer needs an http or https scheme, there must be a query component, zone
     * id or zone alias, and the configured server host must contain the fixed domain suffix.
     */
    public final ArrayList fetchAds(AdRequestParameters parameters) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException, UnsupportedEncodingException {
        // Logs under a fixed tag string rather than getLogTag, like the other informational logs
        // below.
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "requestAd");
        AdRequestOptions options = parameters instanceof AdRequestOptions ? (AdRequestOptions) parameters : null;
        boolean isOption = parameters instanceof AdRequestOptions;

        // When an AdRequestOptions carries a non-empty directSelectionUrl, that URL is fetched
        // as-is with its own delivery type, and the referrer, zone and server checks are skipped.
        if (isOption && !TextUtils.isEmpty(options.directSelectionUrl)) {
            return this.requestAdUrl(options.directSelectionUrl, options.deliveryType, parameters.timeout);
        } else if (parameters.referrer != null && (parameters.referrer.contains("http://") || parameters.referrer.contains("https://"))) {

            // Needs at least one of a non-empty adQueryComponent, zoneId or zone_alias; otherwise
            // it returns null without a request.
            if (!(parameters.adQueryComponent != null && parameters.adQueryComponent.size() > 0)) {
                if (TextUtils.isEmpty(parameters.zoneId)) {
                    if (TextUtils.isEmpty(parameters.zone_alias)) {
                        return null;
                    }
                }
            }

            OblenoSDKServer proxy = OblenoSDK.getOblenoServer();
            // Only a configured server whose host contains the fixed domain suffix gets a request.
            // Any other server falls through to the final return null.
            if (proxy != null && !TextUtils.isEmpty(proxy.server) && proxy.server.contains(".obleno.com")) {
                String scheme = "";
                scheme = proxy.getProtocolString() + "://";

                AdRequestParameters.OblenoProtocolType oblenoProtocolType = parameters.oblenoProtocolType;
                String requestParameter = "";

                // True only for the VAST type with a version string equal to V40's. It selects the
                // path-style URL below and changes the names of the duration and companion
                // parameters.
                boolean isv40 = oblenoProtocolType == AdRequestParameters.OblenoProtocolType.VAST && parameters.protocolVersion.equals(AdRequestParameters.ProtocolVersion.V40.version);//isv40Vast

                String server = proxy.server;
                String path = buildEndpointPath(oblenoProtocolType, AdRequestParameters.ProtocolVersion.fromString(parameters.protocolVersion));
                // A non-null serialized query component overwrites zoneId on the caller's
                // parameters object, so later uses of the same object see the encoded value.
                String enc_zone = AdQueryComponent.toString(parameters.adQueryComponent);
                if (enc_zone != null) {
                    parameters.zoneId = enc_zone;
                }

                // Worked example: zoneId "123" parses as an int and gives
                // scheme+server+"/vast/4.0/request/123?", while "abc" fails to parse and gives
                // ".../request?aw_0_1st.adEvents=abc&". Both end in "?" or "&" so the next
                // parameter can be appended directly. An empty zoneId returns null here even when
                // zone_alias is set.
                if (isv40) {
                    requestParameter = scheme + server + path;
                    if (!TextUtils.isEmpty(parameters.zoneId)) {
                        boolean hasString = false;
                        try {
                            Integer.parseInt(parameters.zoneId);
                        } catch (Throwable e) {
                            hasString = true;
                        }
                        if (hasString) {
                            requestParameter += "?aw_0_1st.adEvents=" + URLEncoder.encode(parameters.zoneId, "UTF-8") + "&";
                        } else {
                            requestParameter += "/" + URLEncoder.encode(parameters.zoneId, "UTF-8") + "?";
                        }
                    } else {
                        return null;
                    }
                } else {
                    // Query-string form: for VAST this yields
                    // scheme+server+path+"aw_0_1st.reqtype=AdsSetup&aw_0_1st.protocolversion=<version>&componentVersion=SDK_<internal
                    // version>", followed by the zone id, or the zone alias if there is no zone
                    // id.
                    requestParameter = server + path;
                    String baseUrl = scheme + requestParameter + "aw_0_1st.reqtype=";

                    String requestType = null;
                    if (oblenoProtocolType == AdRequestParameters.OblenoProtocolType.VAST) {
                        requestType = "AdsSetup";
                    } else if (oblenoProtocolType == AdRequestParameters.OblenoProtocolType.DAAST) {
                        requestType = "AdRequest";
                    }
                    baseUrl += requestType;

                    baseUrl = baseUrl + "&aw_0_1st.protocolversion=" + parameters.protocolVersion.toString();

                    requestParameter = baseUrl + "&componentVersion=SDK_" + URLEncoder.encode(OblenoSDK.getInternalVersion(), "UTF-8");
                    if (!TextUtils.isEmpty(parameters.zoneId)) {
                        requestParameter = requestParameter + "&aw_0_1st.zoneid=" + URLEncoder.encode(parameters.zoneId, "UTF-8") + "&";
                    } else if (!TextUtils.isEmpty(parameters.zone_alias)) {
                        requestParameter = requestParameter + "&aw_0_1st.zonealias=" + URLEncoder.encode(parameters.zone_alias, "UTF-8") + "&";
                    }
                }

                // From here on, each optional field is appended only when set, URL-encoded as
                // UTF-8 and followed by "&". isEmpty() is called on these strings directly, so a
                // null field throws NullPointerException, which the request listener reports as an
                // error.
                if (!parameters.tagsArray.isEmpty()) {
                    requestParameter = requestParameter + "tagsArray=" + URLEncoder.encode(parameters.tagsArray, "UTF-8") + "&";
                }

                // Zero means no duration is sent. v4.0 sends the millisecond count as maxduration,
                // other versions send it as duration.
                if (parameters.durationInMilliseconds != 0) {
                    if (isv40) {
                        requestParameter += "aw_0_1st.maxduration=" + URLEncoder.encode(String.valueOf(parameters.durationInMilliseconds), "UTF-8") + "&";
                    } else {
                        requestParameter = requestParameter + "aw_0_1st.duration=" + URLEncoder.encode(String.valueOf(parameters.durationInMilliseconds), "UTF-8") + "&";
                    }
                }

                // The protocol answer is sent only for DAAST requests.
                if (parameters.oblenoProtocolType == AdRequestParameters.OblenoProtocolType.DAAST && parameters.protocolAnswer != null) {
                    requestParameter = requestParameter + "&aw_0_1st.protocolanswer=" + URLEncoder.encode(parameters.protocolAnswer.toString(), "UTF-8") + "&";
                }

                // The parameter value is appended after the preference logic below settles which
                // session id to use.
                requestParameter += "aw_0_1st.sessionid=";
                Context applicationContext = context;

                // The candidate id is the current milliseconds followed by the decimal digits of a
                // random 0 to 999. For example, time T and random 42 give T followed by "42".
                sessionId = "" + System.currentTimeMillis() + new Random().nextInt(1000);
                SharedPreferences sessionIdPreferences = applicationContext.getSharedPreferences("OblenoSessionId", 0);
                SharedPreferences timeIdPreferences = applicationContext.getSharedPreferences("OblenoTimeId", 0);

                // Stored session start time, defaulting to now. diff is only logged and does not
                // affect the choice.
                long _sessionTime = timeIdPreferences.getLong("OblenoTimeId", System.currentTimeMillis());
                long _currentTimeMillis = System.currentTimeMillis();
                long diff = _currentTimeMillis - _sessionTime;
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "_sessionTime=" + _sessionTime);
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "diff=" + diff);

                // This is the first request since a loader was constructed, so the candidate id
                // and the current time are written and a new session starts.
                if (!sessionInitialized) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "_sessionId generate new value");
                    // apply() updates the in-memory preferences at once and writes to disk
                    // asynchronously, so the next request already reads these values.
                    SharedPreferences.Editor editor = sessionIdPreferences.edit();
                    editor.remove("OblenoSessionId");
                    editor.putString("OblenoSessionId", sessionId);
                    editor.apply();

                    SharedPreferences.Editor editorTime = timeIdPreferences.edit();
                    editorTime.remove("OblenoTimeId");
                    editorTime.putLong("OblenoTimeId", System.currentTimeMillis());
                    editorTime.apply();

                    sessionInitialized = true;
                } else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "_sessionId read last value");
                    // On later requests the stored id is read, with the candidate as default. If
                    // they differ, the stored id is reused and only the stored time is refreshed.
                    // If the key is missing, the default equals the candidate, and the else branch
                    // stores it as a new session.
                    String lastSessionId = sessionIdPreferences.getString("OblenoSessionId", sessionId);
                    if (!lastSessionId.equals(sessionId)) {
                        sessionId = lastSessionId;
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "we use the last sessionId:" + sessionId);
                        long _lastTime = System.currentTimeMillis();
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "we update the currentTimeMillis:" + _lastTime);

                        SharedPreferences.Editor editorTime = timeIdPreferences.edit();
                        editorTime.remove("OblenoTimeId");
                        editorTime.putLong("OblenoTimeId", _lastTime);
                        editorTime.apply();
                    } else {
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "_sessionId write new value");
                        SharedPreferences.Editor editor = sessionIdPreferences.edit();
                        editor.remove("OblenoSessionId");
                        editor.putString("OblenoSessionId", sessionId);
                        editor.apply();

                        SharedPreferences.Editor editorTime = timeIdPreferences.edit();
                        editorTime.remove("OblenoTimeId");
                        editorTime.putLong("OblenoTimeId", System.currentTimeMillis());
                        editorTime.apply();
                    }
                }

                requestParameter = requestParameter + sessionId + "&";

                // Companion zones take priority over the companion alias. v4.0 uses the plural
                // parameter name.
                if (!parameters.companionZones.isEmpty()) {
                    String postfix = isv40 ? "aw_0_1st.companionzones" : "aw_0_1st.companionzone";
                    requestParameter = requestParameter + postfix + "=" + URLEncoder.encode(parameters.companionZones, "UTF-8") + "&";
                } else if (!parameters.companionZonesAlias.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.companionzonesalias=" + URLEncoder.encode(parameters.companionZonesAlias, "UTF-8") + "&";
                }
                // The referrer is always sent; the scheme check above has already proved it
                // non-null.
                requestParameter = requestParameter + "aw_0_1st.referrer=" + URLEncoder.encode(parameters.referrer, "UTF-8") + "&";
                if (parameters.additionalCustomParameters != null && !parameters.additionalCustomParameters.isEmpty()) {
                    // Appended raw, without encoding, so the caller must pass ready-made,
                    // already-encoded "key=value" pairs.
                    requestParameter = requestParameter + parameters.additionalCustomParameters + "&";
                }
                // maxAds and volume are sent only when positive; zero or negative leaves them out.
                if (parameters.maxAds > 0) {
                    requestParameter = requestParameter + "aw_0_1st.maxads=" + parameters.maxAds + "&";
                }

                if (!parameters.profileId.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_enc.profileId=" + URLEncoder.encode(parameters.profileId, "UTF-8") + "&";
                }

                if (parameters.volume > 0) {
                    requestParameter = requestParameter + "aw_0_enc.volume=" + parameters.volume + "&";
                }
                if (!parameters.companionType.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.companionType=" + URLEncoder.encode(parameters.companionType, "UTF-8") + "&";
                }
                if (!parameters.cat_exclude.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.bcat=" + URLEncoder.encode(parameters.cat_exclude, "UTF-8") + "&";
                }
                if (!parameters.cat_include.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.icat=" + URLEncoder.encode(parameters.cat_include, "UTF-8") + "&";
                }
                if (!parameters.userAgent.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.useragent=" + URLEncoder.encode(parameters.userAgent, "UTF-8") + "&";
                }
                if (!parameters.pageurl.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.pageurl=" + URLEncoder.encode(parameters.pageurl, "UTF-8") + "&";
                }
                if (!parameters.ip.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.ip=" + URLEncoder.encode(parameters.ip, "UTF-8") + "&";
                }
                if (!parameters.region.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.region=" + URLEncoder.encode(parameters.region, "UTF-8") + "&";
                }
                if (!parameters.city.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.city=" + URLEncoder.encode(parameters.city, "UTF-8") + "&";
                }
                if (!parameters.postalCode.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.postalcode=" + URLEncoder.encode(parameters.postalCode, "UTF-8") + "&";
                }
                if (!parameters.dma.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.dma=" + URLEncoder.encode(parameters.dma, "UTF-8") + "&";
                }
                if (!parameters.areaCode.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.areaCode=" + URLEncoder.encode(parameters.areaCode, "UTF-8") + "&";
                }
                if (!parameters.continent.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.continent=" + URLEncoder.encode(parameters.continent, "UTF-8") + "&";
                }
                if (!parameters.subRegion.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.subregion=" + URLEncoder.encode(parameters.subRegion, "UTF-8") + "&";
                }
                if (!parameters.country.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.country=" + URLEncoder.encode(parameters.country, "UTF-8") + "&";
                }
                if (!parameters.age.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.age=" + URLEncoder.encode(parameters.age, "UTF-8") + "&";
                }
                if (!parameters.gender.isEmpty()) {
                    requestParameter = requestParameter + "aw_0_1st.gender=" + URLEncoder.encode(parameters.gender, "UTF-8") + "&";
                }

                // The request-id cache buster is appended last with no trailing "&", and then
                // decorateURL is applied to the whole URL before the fetch.
                requestParameter = requestParameter + "aw_0_1st.cb=" + InteractiveAdsUtils.generateRequestId();// cache buster
                requestParameter = OblenoSDK.decorateURL(requestParameter);


                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", OblenoSDK.getInternalVersion() + " ad Request requestUrl=" + requestParameter);

                return this.requestAdUrl(requestParameter, AdData.AdDeliveryType.CLIENT_SIDE, parameters.timeout);
            }
        }
        // Reached when the referrer is missing or lacks an http(s) scheme, or when the server was
        // rejected.
        return null;
    }

    /**
     * Fetches url with a fresh fetcher and returns the responses field as the fetcher listener
     * left it when fetch returns. getLogTag returns the same interned literal every time, so every
     * loader in the process shares this lock, and fetches and parses run one at a time.
     */
    public final ArrayList<AdResponse> requestAdUrl(final String url, final AdData.AdDeliveryType type, int timeout) {
        String tag = getLogTag();
        synchronized (getLogTag()) {
            Logger.log(LoggingBehavior.INFORMATIONAL, tag, "request ad url=" + url);

            // Cleared first, so a failed or empty fetch returns null instead of the previous
            // request's list.
            this.responses = null;
            this.setupFetcher(timeout);
            this.currentUrl = url;
            Logger.log(LoggingBehavior.NETWORK_REQUESTS, getLogTag(), "start-ad-req", Logger.Category.FETCHING_ADS, "Started ad request", new HashMap<String, Object>() {
                {
                    this.put(AdRequestLoader.this.requestUrlKey, AdRequestLoader.this.currentUrl);
                    this.put("type", type.toString());
                }
            });

            this.fetcher.fetch(url, type);

            // Size and response time are taken from the fetcher after the fetch, for the finish
            // log.
            this.dataLength = this.fetcher.contentLength;
            this.duration = this.fetcher.responseTimeMillis;
            return this.responses;
        }
    }

    public static String getLogTag() {
        return "b";
    }

    /**
     * Parses an already-open stream instead of fetching. Timeout 0 goes to setupFetcher, which
     * also sets the static AdFetcher.timeout to 0 for every fetcher.
     */
    public ArrayList<AdResponse> parseAdStream(InputStream stream, AdData.AdDeliveryType type) {
        synchronized (getLogTag()) {
            this.responses = null;
            this.setupFetcher(0);

            this.fetcher.parseResponse(stream, type);
            return this.responses;
        }
    }

    /**
     * Builds the listener that translates the fetcher's result into responses. It resets the
     * static compositeCount and sets the static timeout, so those values are shared by every
     * AdFetcher rather than held per fetcher.
     */
    public final void setupFetcher(int timeout) {
        AdListener2 listener = new AdListener2() {
            @Override
            public void onCompleted() {
                // Starts from null. The list is created only when at least one ad is built, so
                // callers see null and never an empty list.
                AdRequestLoader.this.responses = null;

                // buildAds is called anew for every field read below, each time with the same
                // requestStats.
                if (AdRequestLoader.this.fetcher.adResponse != null && AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats) != null) {
                    int responseAdCount = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).size();
                    if (responseAdCount > 0) {

                        AdRequestLoader.this.responses = new ArrayList();
                        for (int i = 0; i < responseAdCount; i++) {
                            MediaAdResponse res = new MediaAdResponse();
                            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.m.b", "adResponseCompleted() length: " + responseAdCount);
                            res.mediaFiles = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).mediaAd.mediaFiles;
                            // The first media file becomes the playback file; it is left unset
                            // when there are none.
                            if (res.mediaFiles != null && res.mediaFiles.size() > 0) {
                                res.mediaFile = res.mediaFiles.get(0);
                            }
                            res.duration = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).mediaAd.duration;
                            res.clickThru = "";

                            // Uses the first click URL with line breaks stripped, or "" when there
                            // are none.
                            if (AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).mediaAd.urls.size() > 0)
                                res.clickThru = InteractiveAdsUtils.stripLineBreaks(AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).mediaAd.urls.get(0));
                            res.context = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).label;
                            res.position = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).selectedIndex;
                            res.adConfig = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).eventList;

                            // Collects each ad's trackers into TrackingData, which is wrapped in
                            // an EventTracker for trackEvent to use later.
                            TrackingData info = new TrackingData();
                            info.trackers = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).mediaAd.trackingEvents;
                            info.eventList = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).mediaAd.impressions;

                            // The new empty list is immediately replaced by the ad's extensions.
                            info.eTagImpressionTrackers = new ArrayList();
                            info.eTagImpressionTrackers = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).extensions;
                            info.impressionTrackers = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).trackers;
                            info.eventsByName = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).mediaAd.extensionValues;

                            // Companion ads are stored, and the first companion's tracking events
                            // become fallback events, only when at least one companion exists.
                            if (AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).companionAds.size() > 0) {
                                res.trackingEvents = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).companionAds;
                                info.fallbackEventsByName = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).companionAds.get(0).getTrackingEvents();
                            }

                            res.adID = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).adId;
                            res.adSystem = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).clickUrl;
                            res.adTitle = AdRequestLoader.this.fetcher.adResponse.buildAds(AdRequestLoader.this.requestStats).get(i).title;

                            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "The impression tracking url =" + info.impressionTrackers);
                            res.trackingInfo = new EventTracker(info);
                            AdRequestLoader.this.responses.add(res);
                        }
                    }
                }
            }


            @Override
            public void onError(String error) {
                // A failure leaves responses null, which the request listeners report as a no-ad
                // error.
                AdRequestLoader.this.responses = null;
            }
        };

        this.requestStats = new AdRequest();
        AdFetcher.compositeCount = 0;
        this.fetcher = new AdFetcher();
        AdFetcher.timeout = timeout;
        this.fetcher.listener = listener;
    }

    /**
     * Maps an event name to one EventTracker call. The response must be a MediaAdResponse with
     * trackingInfo set, or the cast or call throws. Names are matched exactly, and unknown names
     * do nothing.
     */
    public void trackEvent(AdResponse response, String event) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.m.b", "TRACK EVENT eventName=" + event);

        MediaAdResponse mediaAdResponse = (MediaAdResponse) response;
        EventTracker trackingInfo = mediaAdResponse.trackingInfo;
        // An impression fires the creative view before the impression itself.
        if (event.equals("AdImpression")) {
            trackingInfo.trackCreativeView(new TrackingEvent("AdImpression"));
            trackingInfo.trackImpression(new TrackingEvent("AdImpression"));
        }
        if (event.equals("AdClickTracking")) {
            trackingInfo.trackAdTrackers(new TrackingEvent("AdClickTracking", new AdStateInfo(0, true, 0)));
        }
        if (event.equals("AdVideoStart")) {
            trackingInfo.trackVideoStart(new TrackingEvent("AdVideoStart"));
        }
        if (event.equals("AdVideoFirstQuartile")) {
            trackingInfo.trackFirstQuartile(new TrackingEvent("AdVideoFirstQuartile"));
        }
        if (event.equals("AdVideoMidpoint")) {
            trackingInfo.trackMidpoint(new TrackingEvent("AdVideoMidpoint"));
        }
        if (event.equals("AdVideoThirdQuartile")) {
            trackingInfo.trackThirdQuartile(new TrackingEvent("AdVideoThirdQuartile"));
        }
        if (event.equals("AdVideoComplete")) {
            trackingInfo.trackVideoComplete(new TrackingEvent("AdVideoComplete"));
        }
        // The AdReport name maps to trackFiveSeconds.
        if (event.equals("AdReport")) {
            trackingInfo.trackFiveSeconds(new TrackingEvent("AdReport"));
        }
        if (event.equals("AdCustomClick")) {
            trackingInfo.trackCustomClick(new TrackingEvent("AdCustomClick"));
        }
    }

    /**
     * Resets the static session flag, so the first fetchAds from any loader after this starts a
     * new session id. The cache directory is created if absent; an existing directory is fine.
     */
    public AdRequestLoader(Context context, AdEventListener eventListener) {
        sessionInitialized = false;
        this.context = context;
        this.eventListener = eventListener;
        File file = new File(this.context.getFilesDir(), "obleno/podcastVast");
        file.mkdirs();
        this.cacheDir = file.getPath();
    }

    /**
     * Passes the event straight to the listener given to the constructor.
     */
    public final void dispatchEventType(OblenoAdEvent.AdEventType event) {
        this.eventListener.onAdEventType(event);
    }

    /**
     * Starts paused, so the first resume starts the clock and posts tasks.
     */
    public volatile boolean paused = true;
    /**
     * Tasks posted here run on the main thread. resume, pause and clearTasks lock this object
     * while posting or removing callbacks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every loader shares it, and a resume on any instance posts every task in it. Each
     * task's priority is the played ad time in milliseconds at which it should run.
     */
    public static ArrayList<PrioritizedTask> pendingTasks = new ArrayList<>();

    /**
     * Removes only the first entry holding the same Runnable object, compared by identity. A
     * callback already posted to mainHandler is not cancelled here.
     */
    public final void removeTask(Runnable runnable) {
        PrioritizedTask prioritizedTask = null;
        for (PrioritizedTask t : AdRequestLoader.pendingTasks) {
            if (t.task != runnable) {
                continue;
            }
            prioritizedTask = t;
            break;
        }

        if (prioritizedTask == null) {
            return;
        }

        AdRequestLoader.pendingTasks.remove(prioritizedTask);
    }

    public void resume() {
        // Returns early when already playing, so a second resume does not post the tasks twice.
        if (!this.paused) return;
        this.paused = false;

        //记录开始时间
        this.playStartTime = System.currentTimeMillis();

        synchronized (this.mainHandler) {
            // Tasks stay in the list after posting, so each resume reposts every task not yet due.
            // The delay is (priority - playedTime)/playbackRate; for example, priority 15000,
            // played 5000 and rate 1.5 give 10000/1.5, which the cast truncates to 6666 ms.
            for (PrioritizedTask t : AdRequestLoader.pendingTasks) {
                long delay = t.priority - this.playedTime;
                // Tasks whose time has passed are skipped; a delay of exactly 0 is still posted
                // and runs as soon as possible.
                if (delay < 0) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "Delay cannot be negative!");
                    continue;
                }
                this.mainHandler.postDelayed(t.task, (long)(delay / this.playbackRate));
            }
        }
    }

    public void pause() {
        // Returns early when already paused, so the clock is not advanced twice.
        if (this.paused) return;
        this.paused = true;
        synchronized (this.mainHandler) {
            // Passing null removes every pending callback and message on this handler, cancelling
            // all scheduled tasks while keeping the list for the next resume.
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        // Adds the wall time since resume scaled by the rate; for example, 4000 ms of playing at
        // rate 2.0 adds 8000.
        this.playedTime = (long)(this.playedTime+(System.currentTimeMillis() - this.playStartTime)*this.playbackRate);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "xxxxxxxxxxxxxxxx <<<<<>>>>> AdTotalPlayedTime=" + this.playedTime);
    }


    /**
     * Cancels the posted tasks, empties the list shared by all loaders and rewinds the clock to 0.
     * paused and playStartTime are left unchanged.
     */
    public final void clearTasks() {
        synchronized (this.mainHandler) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        if (AdRequestLoader.pendingTasks != null) {
            AdRequestLoader.pendingTasks.clear();
        }
        this.playedTime = 0;
    }

    public void seekTo(long timePlayed) {
        // Does nothing when no tasks are pending, so playedTime is not updated in that case.
        if (AdRequestLoader.pendingTasks.size() > 0) {
            // While playing, pause cancels the tasks and its added time is then overwritten by the
            // seek position, and resume reposts from there. For example, seeking to 20000 at rate
            // 1 with a task at 30000 reposts it with a 10000 ms delay.
            if (!paused) {
                this.pause();
                this.playedTime = (long) (timePlayed);
                this.resume();
            } else {
                // While paused, only the clock is set; the next resume overwrites playStartTime
                // and schedules from the new playedTime.
                this.playedTime = (long) (timePlayed);
                this.playStartTime = System.currentTimeMillis() - timePlayed;
            }
        }
    }
}

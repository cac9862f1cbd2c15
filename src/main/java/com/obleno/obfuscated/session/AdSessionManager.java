/*
 * Runs one ad-aware listening session: decorateUrlWithConfig adds version, timestamp, listener id,
 * location, consent, companion and profile-status query parameters to a stream URL, and
 * setStreamUrl then starts metadata polling, the periodic metrics ping timer and companion
 * refresh. Ad breaks enter either from stream metadata through extractAdData or from an ad
 * response through startAd, and both hand the break to adTimeTracker, whose listener sets or
 * clears adData and fans events out through dispatchEvent, onAdEvent and the static
 * dispatchAdEvent on the main thread. Pause, resume, seek and speed changes are forwarded to
 * adsLoader, cast to AdRequestLoader, and to adTimeTracker, so adsLoader must hold such a loader
 * before those calls. The started flag is shared state: setStreamUrl, startMetrics and
 * startPingTimer set it, stopTracking clears it, and the ping timer cancels itself once it is
 * cleared.
 */
package com.obleno.obfuscated.session;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.obleno.obfuscated.adrequest.AdRequestLoader;
import com.obleno.obfuscated.adrequest.CompleteEventTask;
import com.obleno.obfuscated.adrequest.FirstQuartileEventTask;
import com.obleno.obfuscated.adrequest.ImpressionStartEventTask;
import com.obleno.obfuscated.adrequest.MidpointEventTask;
import com.obleno.obfuscated.adrequest.PrioritizedTask;
import com.obleno.obfuscated.adrequest.ThirdQuartileEventTask;
import com.obleno.obfuscated.monitoring.SdkMonitor;
import com.obleno.obfuscated.mediaplayer.OblenoMediaPlayerImpl;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.obfuscated.interactive2.InteractiveAdsController;
import com.obleno.obfuscated.interactive2.MetadataListener;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.UrlParams;
import com.obleno.obfuscated.sonardata.SonarUserProfile;
import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.sonar.SonarManager;
import com.obleno.obfuscated.sonar.UploadSelfDeclaredTask;
import com.obleno.obfuscated.tracking2.AdBreakManager;
import com.obleno.obfuscated.tracking2.CompanionManager;
import com.obleno.obfuscated.tracking2.MetadataPoller;
import com.obleno.obfuscated.text.TextUtils2;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.MetadataConnectionListener;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.MetricsRequestParameters;
import com.obleno.sdk.companionView.CompanionViewRequestParameters;
import com.obleno.sdk.core.OblenoLocationListener;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdsLoader;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.player.OblenoMediaPlayer;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Session state lives in public fields that the instance methods and the static helpers at the end
 * read and write directly, on the caller's thread, the main thread and the ping Timer thread.
 */
public class AdSessionManager extends Consent implements OblenoLocationListener, AdEventListener, AdDataProvider, OblenoAdEvent.AdEventListener, InteractiveAdsController.InteractiveAdsListener {
    /**
     * Read timeout in milliseconds for each ping connection (10 s); no connect timeout is set.
     */
    private static final long REQUEST_TIMEOUT = 10000;
    public Context context;
    public Application application;
    public CompanionManager companionTracker;
    public AdBreakManager adTimeTracker;
    public SdkSettings metricsConfig;
    /**
     * Guards setStreamUrl against a second start, and tells pingIfDue whether to ping or to cancel
     * its timer.
     */
    public boolean started;
    /**
     * Lets pause and resume each act only once per transition; startAd forces it to true after
     * calling pause.
     */
    public boolean active;
    public boolean sonarDisabled;
    public String streamUrl;
    public String listeningSessionId;
    /**
     * elapsedRealtime of the last completed ping round; 0 means none yet, so the next timer tick
     * pings at once.
     */
    public long lastPingTime;
    /**
     * Interval in seconds, used both as the Timer period (times 1000) and in the due check in
     * pingIfDue.
     */
    public int pingInterval;
    public Timer pingTimer;
    /**
     * Null until a redirect carries a listeningSessionID; after that, pings go to that redirect
     * target instead of a URL rebuilt from metricsUrl and streamUrl.
     */
    public URL pingUrl;
    public LocationTracker locationTracker;
    public WeakReference<OblenoSimpleMediaPlayer> playerRef;
    public OblenoLocationListener locationListener;
    public OblenoSDKConfig.LocationParameters locationParams;
    public OblenoPlaybackSessionConfiguration playbackConfig;
    public AdsLoader adsLoader;
    /**
     * Set on AD_SKIPPED so that the next stopTracking keeps streamUrl, which the reconnect URL is
     * built from, and only resets the flag.
     */
    public AtomicBoolean skipRequested = new AtomicBoolean(false);
    public MetricsRequestParameters metricsParams = null;
    /**
     * Listeners are held weakly, and cleared references are pruned by hasAdEventListeners.
     */
    public List<WeakReference<OblenoAdEvent.AdEventListener>> adEventListeners = new ArrayList();
    /**
     * The current ad break; set by the break-start listener and extractAdData, and set to null
     * when a break finishes. The AD_SKIPPED and INTERACTION_AD_EXTENDED paths of
     * onInteractiveAdEvent expect it to be non-null.
     */
    public AdBreak adData;
    public ListenerState listenerState;
    public OblenoSDKServer server = null;
    public boolean isReady = false;
    public boolean pingEnabled = true;
    /**
     * Last rate passed to setPlaybackSpeedImpl; startAd runs interactive detection only while it
     * is exactly 1.0.
     */
    public float playbackSpeed = 1.0f;
    /**
     * Accepts every cookie; setStreamUrl replaces it, so cookies from one stream's pings are not
     * sent with another stream's.
     */
    public CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * Kept as fields so the finally block of sendPing can close the stream and disconnect whatever
     * the try block reached.
     */
    public HttpURLConnection connection;
    public InputStream responseStream = null;
    public InteractiveAdsController interactiveAdsManager;
    public MetadataPoller metadataTracker;

    /**
     * Per-listener values that decorateUrlWithConfig turns into query parameters.
     */
    public static class ListenerState {
        public double latitude;
        public double longitude;
        /**
         * One of LOC_NOI, LOC_NOE or LOC_OK; it forms the first half of the aw_0_1st.suppstatus
         * parameter.
         */
        public String locationStatus;
        /**
         * Atomic because obtainListenerId2 can write it from a pool thread while
         * decorateUrlWithConfig reads it.
         */
        public AtomicReference<String> listenerId;
        /**
         * Prefix of the zero-config file requested in startSession; when it is null, string
         * concatenation asks for "null.xml".
         */
        public String configName;
        public boolean limitAdTracking;
        public String playerId;

        public ListenerState() {
            // MAX_VALUE marks an unknown position
            this.latitude = Double.MAX_VALUE;
            this.longitude = Double.MAX_VALUE;

            // Starts as an empty string, so the isEmpty checks in decorateUrlWithConfig need no
            // null test on the value.
            this.listenerId = new AtomicReference<>("");
        }
    }

    // SdkSettings configures the owner once the zero-config request has ended
    public abstract static class ZeroConfigCallback implements SdkSettings.ZeroConfigListener {
        /**
         * Session the zero-config result belongs to.
         */
        public final AdSessionManager owner;

        public ZeroConfigCallback(AdSessionManager owner) {
            this.owner = owner;
        }
    }

    /**
     * Only the field initializers run here; listenerState, the trackers and metricsConfig stay
     * null.
     */
    public AdSessionManager() {
    }

    /**
     * A null config is replaced by a default OblenoSDKConfig. The break listener is registered on
     * adTimeTracker before anything can start a break, so no start or finish event is missed.
     */
    public AdSessionManager(Application application, OblenoSDKConfig config) {
        started = false;
        streamUrl = null;
        pingUrl = null;
        listeningSessionId = null;
        pingTimer = null;
        lastPingTime = 0;

        this.application = application;
        this.context = application.getApplicationContext();
        listenerState = new ListenerState();
        listenerState.locationStatus = "LOC_NOI";
        started = false;
        active = false;

        if (config == null) {
            config = new OblenoSDKConfig();
        }

        locationParams = config.locationParameters;
        pingInterval = config.metricsPingInterval;
        sonarDisabled = config.profileDataDisable;
        gdprConsentValue = config.gdprConsentValue;

        companionTracker = new CompanionManager();
        adTimeTracker = new AdBreakManager();
        adTimeTracker.listeners.add(new AdBreakManager.Listener() {
            @Override
            public void onAdBreakStarted(AdBreak adData) {
                // The break is stored before companions are shown and the event is dispatched, so
                // getOblenoAdData already returns it to listeners.
                AdSessionManager.this.adData = adData;
                companionTracker.showCompanionsInView(adData, null);
                dispatchEvent(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, AdSessionManager.this.adData);
            }

            @Override
            public void onAdBreakFinished(boolean manuallyFinished) {
                companionTracker.onAdStateChanged(manuallyFinished);

                // The break is kept in a local before the field is cleared, so the end events
                // still carry it while getOblenoAdData already returns null.
                AdBreak currentData = AdSessionManager.this.adData;
                AdSessionManager.this.adData = null;
                // adBreakPending is set by an interactive extension in onInteractiveAdEvent; such
                // a break gets INTERACTION_AD_EXTENDED_FINISHED before AD_BREAK_ENDED.
                if (adTimeTracker.adBreakPending) {
                    dispatchEvent(OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED_FINISHED, currentData);
                }
                dispatchEvent(OblenoAdEvent.AdEventType.AD_BREAK_ENDED, currentData);
            }
        });
        // This session is passed twice, as both listener arguments of the interactive controller.
        interactiveAdsManager = new InteractiveAdsController(context, this, this, new ActivityHolder(application));
        // Shared settings singleton; its values are loaded in startSession and applied in
        // configure.
        metricsConfig = SdkSettings.getInstance();
    }

    /**
     * Removes cleared weak references while checking. Example: with two entries, one cleared, the
     * cleared one is removed and true is returned because one remains.
     */
    public final boolean hasAdEventListeners() {
        Iterator<WeakReference<OblenoAdEvent.AdEventListener>> it = adEventListeners.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove(); // do cleanup of stale references
            }
        }
        return adEventListeners.size() > 0;
    }

    /**
     * On the main thread a MainThreadStarter is handed to the max-priority pool; on any other
     * thread obtainListenerId2 runs inline. Settings are then loaded, monitoring is configured and
     * the zero-config request is sent, and its callback only logs whether it succeeded.
     */
    public final void startSession() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new MainThreadStarter(this));
        } else {
            obtainListenerId2();
        }

        metricsConfig.load(context);
        SdkMonitor.configure(application, metricsConfig.getMonitoringSettings());
        metricsConfig.requestZeroConfig(listenerState.configName + ".xml", new ZeroConfigCallback(this) {
            @Override
            public void onConfigResponse(boolean success) {
                if (success) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Do dance, here's our zero config!");
                } else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Fallback! (This behavior is subject to change in future versions)");
                }
            }
        });
    }

    public boolean isLoggingEnabled() {
        return InteractiveLogConfig.instance.enabled;
    }

    /**
     * Location is off when no parameters were given, when the app's update interval is negative
     * (for example -1) or when remote settings turn geolocation off.
     */
    public final boolean isLocationDisabled() {
        return locationParams == null || locationParams.getUpdateInterval() < 0 || !metricsConfig.geolocationEnabled;
    }

    /**
     * Either the app config or the remote settings can switch the profile features off.
     */
    public final boolean isSonarDisabled() {
        return sonarDisabled || !metricsConfig.sonarEnabled;
    }

    /**
     * sendPing returns false after a redirect or for a URL with spaces, so this makes up to five
     * attempts and follows up to five redirect hops. A ping that throws counts as done and stops
     * the loop.
     */
    public void pingWithRetries() {
        for (int i = 0; i < 5; i++) {
            if (sendPing()) {
                return;
            }
        }
    }

    @Override
    public AdBreak getOblenoAdData() {
        return adData;
    }

    /**
     * An explicitly set player wins; once it is collected or was never set, the player from the
     * playback configuration is used, or null.
     */
    public OblenoSimpleMediaPlayer getMediaPlayerImpl() {
        OblenoSimpleMediaPlayer player = (playerRef != null) ? playerRef.get() : null;
        if (player != null) {
            return player;
        }
        return (playbackConfig != null) ? playbackConfig.player : null;
    }

    /**
     * Returns null when there is no stream URL. A break with skipAdValue adds aw_0_ais.skipad;
     * otherwise the interactive manager's current session id is Base64-encoded without line wraps
     * and then URL-encoded into aw_0_ais.skipsong, so '+', '/' and '=' become %2B, %2F and %3D.
     * Any exception, for example a null session id, returns null.
     */
    public String getReconnectStreamUrl() {
        if (this.streamUrl != null && !this.streamUrl.isEmpty()) {
            UrlParams params = UrlParams.parse(this.streamUrl);
            if (this.adData != null && this.adData.skipAdValue != null) {
                params.queryParams.put("aw_0_ais.skipad", this.adData.skipAdValue);
            } else {
                // aw_0_ais.skipsong
                try {
                    String currentStreamId = ((InteractiveAdsController) OblenoSDK.getInteractiveAdsManager()).currentSessionId;
                    String base64encodestr = Base64.encodeToString(currentStreamId.getBytes(), Base64.NO_WRAP);
                    String outString = new String(base64encodestr);
                    String encodedStreamId = URLEncoder.encode(outString, "UTF-8");
                    params.queryParams.put("aw_0_ais.skipsong", encodedStreamId);
                } catch (Exception e) {
                    return null;
                }
            }
            return params.toString();
        }
        return null;
    }

    /**
     * Builds the ping URL unless a redirect has already set pingUrl, sends one GET without
     * following redirects, keeps cookies between pings, and returns false only when the reply was
     * a redirect with a Location header.
     */
    public boolean sendPing() {
        if (metricsParams == null) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "Call OblenoSDK.setMetricsRequestParameters() in order to use metrics properly.");
        }

        boolean hadRedirect = false;

        try {
            URL url = pingUrl;
            if (url == null) {

                String urlstr = metricsConfig.metricsUrl;
                // The stream's query string is appended. Example: base "p" with stream query
                // "?a=1" gives "p?a=1"; base "p?k=v" gives "p?k=v&a=1". When streamUrl has no '?',
                // indexOf returns -1: the first branch appends the whole stream URL and the second
                // throws, which the catch below logs.
                if (urlstr.contains("?")) {
                    urlstr += "&" + streamUrl.substring(streamUrl.indexOf("?") + 1);
                } else {
                    urlstr += streamUrl.substring(streamUrl.indexOf("?"));
                }
                if (metricsParams != null) {
                    // An '&' is added only if the URL does not already end with one, so no empty
                    // pair is produced.
                    urlstr += (urlstr.charAt(urlstr.length() - 1) != '&' ? '&' : "");
                    urlstr += "aw_0_1st.contenttype=" + metricsParams.contentType.getValue();
                    urlstr += "&aw_0_1st.downloadtype=" + metricsParams.downloadType.getValue();
                }

                url = new URL(urlstr);
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "urlstr: " + urlstr);
            }

            // A URL with spaces is not sent; the false result makes pingWithRetries try again.
            if (url.toString().contains(" ")) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Ping URL contains whitespaces, cancelling request");
                return false;
            }

            connection = (HttpURLConnection) url.openConnection();
            // Cookies saved from earlier responses are sent as request headers, with several
            // values for one header joined by ';'.
            Map<String, List<String>> cookies = cookieManager.get(url.toURI(), new TreeMap<String, List<String>>());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                StringBuilder builder = new StringBuilder();
                for (String v : entry.getValue()) {
                    if (builder.length() > 0) {
                        builder.append(';');
                    }
                    builder.append(v);
                }
                connection.addRequestProperty(entry.getKey(), builder.toString());
            }

            connection.setRequestProperty("connection", "close");

            connection.addRequestProperty("User-Agent", Consent.userAgent);
            connection.setReadTimeout((int) REQUEST_TIMEOUT);
            // Redirects are handled by hand so that the Location header and the listeningSessionID
            // in it can be read.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            // Response cookies are stored before the status is read, so the next ping sends them
            // back.
            cookieManager.put(url.toURI(), connection.getHeaderFields());

            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (location == null) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Null Location header");
            } else {
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Location header is " + location);
            }

            // For 301, 302 or 303 with a Location header, the session id is read from its query.
            // Only a present id switches pingUrl; without one the next attempt rebuilds the same
            // URL. In both cases false is returned so the caller pings again.
            if ((code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_SEE_OTHER) && location != null) {
                // get new listening session id and keep chasing
                listeningSessionId = Uri.parse(location).getQueryParameter("listeningSessionID");
                if (listeningSessionId != null) {
                    pingUrl = new URL(location);
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "New listeningSessionID is " + listeningSessionId);
                } else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Null received listeningSessionID");
                }
                hadRedirect = true;
            }
            // The body is not read; the stream is opened only so the finally block can close it.
            responseStream = connection.getInputStream();
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "HTTP connection response: " + code);
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return !hadRedirect;
    }

    @Override
    public Boolean hasMoreMetadata() {
        return (metadataTracker != null) ? metadataTracker.pendingMetadata.size() > 0 : null;
    }

    /**
     * Does nothing when already inactive; otherwise it stops break timing and the loader's
     * scheduled tasks, and cancels detectors when interactive ads are on.
     */
    public void pause() {
        if (!active) {
            return;
        }
        active = false;
        adTimeTracker.pause();
        ((AdRequestLoader) adsLoader).pause();
        if (metricsConfig.interactiveAdsEnabled) {
            interactiveAdsManager.cancelDetectors();
        }
    }

    /**
     * Does nothing when already active. Detectors cancelled by pause are not restarted here;
     * profile collection is started again.
     */
    public void resume() {
        if (active) {
            return;
        }

        active = true;
        adTimeTracker.resume();
        ((AdRequestLoader) adsLoader).resume();
        SonarManager.getInstance().startCollecting();
    }

    /**
     * Marks the session started, which also makes a later setStreamUrl return without doing
     * anything.
     */
    public final void startMetrics() {
        if (started) {
            return;
        }
        started = true;

        // restarting the ping timer here is switched off
        if (listeningSessionId != null && false) {
            startPingTimer();
        }
    }

    /**
     * Wraps the type and data in an AdEvent and sends it through onAdEvent, so it reaches
     * listeners on the main thread.
     */
    public final void dispatchEvent(OblenoAdEvent.AdEventType eventType, AdData data) {
        onAdEvent(new AdEvent(eventType, data));
    }

    /**
     * While an extended interactive break is pending (adBreakPending), companion teardown,
     * finishing the break, detector cancelling and clearing streamUrl are all skipped. The ping
     * timer and the metadata poller are stopped in every case.
     */
    public final void stopTracking() {
        started = false;

        if (!adTimeTracker.adBreakPending) {
            if (companionTracker.canShowCompanions()) {
                companionTracker.cancelRefreshTimer();
                companionTracker.removeClearedViews();
                // The pending hide is removed before posting again so only one is queued. Example:
                // with extraExposureTime 3000 the companions hide 5000 ms later.
                companionTracker.handler.removeCallbacks(companionTracker.hideCompanionsRunnable);
                companionTracker.postDelayedIfAllowed(companionTracker.hideCompanionsRunnable, companionTracker.requestParameters.extraExposureTime + 2000L);
            }

            if (adTimeTracker.adBreakActive) {
                // The scheduled finish is removed and the break is finished now as manually ended,
                // so AD_BREAK_ENDED is dispatched at once and not again later.
                adTimeTracker.handler.removeCallbacks(adTimeTracker.finishRunnable);
                adTimeTracker.finishAdBreak(true);
            }
            if (metricsConfig.interactiveAdsEnabled) {
                interactiveAdsManager.cancelDetectors();
            }
            // delay stream url null when skip requested and reconnect url is built
            if (!skipRequested.get()) {
                // After a skip, the first stop keeps streamUrl and resets the flag; the next stop
                // clears it.
                streamUrl = null;
            } else {
                skipRequested.set(false);
            }
        }

        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        if (metadataTracker != null) {
            metadataTracker.stop();
            metadataTracker = null;
        }
    }

    /**
     * Runs on the Timer thread. A ping round is due when none has run yet or more than
     * pingInterval-1 seconds have passed; with 60 s it is due after 59000 ms, so each fixed-rate
     * tick qualifies despite small timing jitter. When the session is no longer started, the tick
     * cancels its own timer.
     */
    public void pingIfDue() {
        if (started) {
            if (lastPingTime == 0 || (SystemClock.elapsedRealtime() - lastPingTime) > (pingInterval - 1) * 1000) {
                pingWithRetries();
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", TextUtils2.builderOf("PING REQUEST: ").append(pingUrl).toString());
                // The time is taken after the retries, so time spent on slow pings is not counted
                // toward the next interval.
                lastPingTime = SystemClock.elapsedRealtime();
            }
        } else if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    /**
     * Any Throwable is logged, which leaves the previous id (initially "") and the limit flag
     * unchanged; with an empty id decorateUrlWithConfig sends neither listenerid nor lmt.
     */
    public final void obtainListenerId2() {
        try {
            listenerState.listenerId.set(AdIdProvider.getAdvertisingId(context));
            // The flag is the inverse of the tracking-enabled answer: tracking disabled means
            // limit is true, sent later as lmt=1.
            listenerState.limitAdTracking = !AdIdProvider.isAdTrackingEnabled(context);
        } catch (Throwable error) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", TextUtils2.builderOf("obtainListenerId() exception=").append(error.toString()).toString());
        }
    }

    /**
     * Returns null when the player cannot be built. NoClassDefFoundError is logged apart, with a
     * message about a missing player dependency.
     */
    public OblenoMediaPlayer newOblenoMediaPlayerImpl() {
        try {
            return new OblenoMediaPlayerImpl(context);
        } catch (NoClassDefFoundError e) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK",
                       TextUtils2.builderOf("Could not create ").append(OblenoMediaPlayer.class.getSimpleName()).append(". Missing implementation 'com.google.android.exoplayer:exoplayer-core' from gradle. Exception: ").append(e.getClass().getSimpleName()).append(" : ").append(e.getLocalizedMessage()).toString());
        } catch (Throwable t) {
            StringBuilder logMessage = TextUtils2.builderOf("Could not create ").append(OblenoMediaPlayer.class.getSimpleName()).append(" with reason: ");
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", TextUtils2.appendThrowableName(t, logMessage, " : ").append(t.getLocalizedMessage()).toString());
        }

        return null;
    }

    // location
    public void startLocationUpdates() {
        if (isLocationDisabled()) {
            listenerState.locationStatus = "LOC_NOI";

            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "location_status", Logger.Category.APP_LIFE_CYCLE, "loc is disabled", new HashMap<String, Object>() {{
                put("location_enabled", 0);
            }});

            return;
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "location_status", Logger.Category.APP_LIFE_CYCLE, "loc is enabled", new HashMap<String, Object>() {{
            put("location_enabled", 1);
        }});

        // use the last known location if there is one
        if (LocationTracker.isLocationAvailable(context)) {
            Location lastLoc = LocationTracker.getLastLocation(context);
            if (lastLoc != null) {
                this.handleLocation(lastLoc);
            }
        } else {
            listenerState.locationStatus = "LOC_NOE";
        }

        if (locationTracker == null) {
            // The tracker is created only once and uses the shorter of the app and remote
            // intervals; for example 60000 and 30000 give 30000.
            final long updateInterval = Math.min(locationParams.getUpdateInterval(), metricsConfig.gpsUpdateInterval);
            locationTracker = new LocationTracker(context, this, updateInterval, locationParams.getCriteria());
        }
    }

    /**
     * Synchronized because fixes come from the tracker and from decorateUrlWithConfig. A null
     * location is only logged, and status and coordinates stay as they were.
     */
    public synchronized void handleLocation(Location location) {
        if (location != null) {
            final int decimals = metricsConfig.gpsDecimalNumbers;
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "got_location", Logger.Category.APP_LIFE_CYCLE,
                       TextUtils2.builderOf("PROVIDER = ").append(location.getProvider()).append(" LON = ").append(InteractiveAdsUtils.formatDecimal(location.getLongitude(), decimals)).append(" LAT = ").append(InteractiveAdsUtils.formatDecimal(location.getLatitude(), decimals)).
                               append(" ALT = ").append(location.getAltitude()).append(" SPD = ").append(location.getSpeed()).append(" BRG = ").append(location.getBearing()).
                               append(" ACC = ").append(location.getAccuracy()).toString(), null);

            listenerState.locationStatus = "LOC_OK";
            listenerState.longitude = location.getLongitude();
            listenerState.latitude = location.getLatitude();

            // The listener field is read once into a local, so a concurrent change to null cannot
            // cause a call on null.
            final OblenoLocationListener tempListener = locationListener;
            if (tempListener != null) {
                tempListener.onLocationChanged(location);
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "location_error", Logger.Category.APP_LIFE_CYCLE, "error getting location");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        handleLocation(location);
    }

    @Override
    public void onAdEvent(OblenoAdEvent adEvent) {
        // Events are dropped when no listener is alive; otherwise delivery is posted to the main
        // thread, where dispatchAdEvent checks the listeners again.
        if (hasAdEventListeners()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchAdEvent(AdSessionManager.this, adEvent);
                }
            });
        }
    }

    @Override
    public void onAdEventType(OblenoAdEvent.AdEventType eventType) {
        // Uses the ad break current at call time.
        onAdEvent(new AdEvent(eventType, this.adData));
    }

    @Override
    public void onInteractiveAdEvent(OblenoAdEvent.AdEventType eventType, Map params, EventList eventList) {
        // A skip builds the reconnect URL into the break and sets skipRequested so stopTracking
        // keeps streamUrl.
        if (eventType == OblenoAdEvent.AdEventType.AD_SKIPPED) {
            if (streamUrl != null) {
                adData.setReconnectUrl(getReconnectStreamUrl());
            }
            skipRequested.set(true);
        }
        if (eventType == OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED) {
            if (params != null) {
                // mediaFileDuration must be a numeric string, or parseLong throws. The tracker is
                // paused so playedTime is settled, the duration becomes played time plus the
                // extension, then it resumes: 12000 played plus 15000 gives 27000.
                long currTime = Long.parseLong((String) params.get("mediaFileDuration"));
                adTimeTracker.adBreakPending = true;
                adTimeTracker.pause();
                adTimeTracker.adDuration = adTimeTracker.playedTime + currTime;
                adTimeTracker.resume();
                adData.addInteractiveParams(params);
                if (streamUrl != null) {
                    adData.setReconnectUrl(getReconnectStreamUrl());
                }
            }
        }
        final OblenoAdEvent.AdEventType finalEventType = eventType;
        final Map finalParams = params;
        final EventList finalEventList = eventList;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Listeners get an event built on the main thread with adData as it is then, not as it was
        // when this method was called. For an extension the event list is attached and the
        // reconnect URL rebuilt after dispatch.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchAdEvent(AdSessionManager.this, new AdEvent(finalEventType, AdSessionManager.this.adData));

                if (finalEventType == OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED) {
                    if (finalParams != null) {
                        adData.setEventList(finalEventList);
                        if (streamUrl != null) {
                            adData.setReconnectUrl(getReconnectStreamUrl());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onInteractiveInfo(EventList eventList) {
        // Ignored when no break is active or the list is null.
        if (this.adData != null && eventList != null) {
            this.adData.setEventList(eventList);
        }
    }

    /**
     * The loader is moved to the new position. For an active break, playedTime is set to the
     * position and resumedAt to now minus the position, so a seek to 5000 ms counts as 5000 ms
     * already played; a running tracker is paused and resumed so it reschedules from there.
     */
    public void onPositionChangeImpl(long millis) {
        ((AdRequestLoader) adsLoader).seekTo(millis);

        if (adTimeTracker.adBreakActive) {
            if (!adTimeTracker.paused) {
                adTimeTracker.pause();
                adTimeTracker.playedTime = millis;
                adTimeTracker.resume();
                adTimeTracker.resumedAt = System.currentTimeMillis() - millis;
            } else {
                adTimeTracker.playedTime = millis;
                adTimeTracker.resumedAt = System.currentTimeMillis() - millis;
            }
        }
        if (metricsConfig.interactiveAdsEnabled) {
            interactiveAdsManager.cancelDetectors();
        }
    }

    /**
     * Cancels the tracker's timer and unregisters it from the LocationManager; a SecurityException
     * is only logged. The tracker is dropped so startLocationUpdates builds a new one, and the
     * status becomes LOC_NOI even when no tracker existed.
     */
    public void stopLocationUpdates() {
        if (locationTracker != null) {
            Timer timer = locationTracker.timer;
            if (timer != null) {
                timer.cancel();
                locationTracker.timer = null;
            }
            try {
                LocationManager locationManager = locationTracker.locationManager;
                if (locationManager != null) {
                    locationManager.removeUpdates(locationTracker);
                }
                locationTracker.locationManager = null;
                Logger.log(LoggingBehavior.INFORMATIONAL, LocationTracker.TAG, "stopGettingLocation", Logger.Category.APP_LIFE_CYCLE);
            } catch (SecurityException e) {
                Logger.log(LoggingBehavior.ERRORS, LocationTracker.TAG, TextUtils2.builderOf("Exception stopping location updates: ").append(e.getMessage()).toString());
            }
            locationTracker = null;
        }

        listenerState.locationStatus = "LOC_NOI";
    }

    public void setMediaPlayerImpl(OblenoSimpleMediaPlayer player) {
        // Held weakly, so a discarded player falls back to the configured one in
        // getMediaPlayerImpl.
        playerRef = new WeakReference(player);
    }

    /**
     * A running loader or tracker is paused, given the new rate and resumed so its pending
     * schedule is rebuilt at that rate; a paused one only takes the rate, which applies on its
     * next resume.
     */
    public void setPlaybackSpeedImpl(float speed) {
        playbackSpeed = speed;
        AdRequestLoader loader = (AdRequestLoader) adsLoader;
        if (!loader.paused) {
            loader.pause();
            loader.playbackRate = speed;
            loader.resume();
        } else {
            loader.playbackRate = speed;
        }
        if (!adTimeTracker.paused) {
            adTimeTracker.pause();
            adTimeTracker.playbackRate = speed;
            adTimeTracker.resume();
        } else {
            adTimeTracker.playbackRate = speed;
        }
        if (metricsConfig.interactiveAdsEnabled) {
            interactiveAdsManager.cancelDetectors();
        }
    }

    /**
     * Static and main-thread only in this class; cleared references are skipped.
     */
    public static void dispatchAdEvent(AdSessionManager adSession, OblenoAdEvent adEvent) {
        if (adSession.hasAdEventListeners()) {
            for (WeakReference<OblenoAdEvent.AdEventListener> ref : adSession.adEventListeners) {
                OblenoAdEvent.AdEventListener listener = ref.get();
                if (listener != null) {
                    try {
                        listener.onAdEvent(adEvent);
                    } catch (Throwable t) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }

    /**
     * Fetches the advertising id and tracking-limit flag again on the calling thread.
     */
    public static void refreshListenerId(AdSessionManager adSession) {
        adSession.obtainListenerId2();
    }

    /**
     * Applies settings loaded by startSession: companion refresh timing, dynamic geo activation,
     * then profile collection with features enabled by flags or by intervals greater than 0.
     * Location updates start last. Without location parameters the logged interval is -1.
     */
    public static void configure(final AdSessionManager adSession) {
        long gpsUpdateInterval = -1;
        if (adSession.locationParams != null) {
            gpsUpdateInterval = adSession.locationParams.getUpdateInterval();
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Init called: GpsUpdateInterval=" + gpsUpdateInterval + ", pingInterval=" + adSession.pingInterval + ", metricsURL=" + adSession.metricsConfig.metricsUrl);

        adSession.companionTracker.setRefreshInterval(adSession.metricsConfig.timeoutCompanionRequest);
        adSession.companionTracker.refreshPeriod = adSession.metricsConfig.getFallbackRefreshInterval();

        adSession.interactiveAdsManager.handleDynamicGeoActivation(SdkSettings.getInstance().getDynamicGeoActivation());
        if (adSession.isSonarDisabled()) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.Category.APP_LIFE_CYCLE, "sonar is disabled", new SonarDisabledLog(adSession));
        } else {
            SonarManager sonar = SonarManager.getInstance();

            SonarManager.SonarConfig sonarParams = sonar.new SonarConfig();
            sonarParams.predictionEnabled = adSession.metricsConfig.sonarProfileEnabled;
            sonarParams.dynamicEnabled = adSession.metricsConfig.sonarDynamicUploadInterval > 0;
            sonarParams.pollingEnabled = adSession.metricsConfig.sonarPollingInterval > 0;
            sonarParams.trackingEnabled = adSession.metricsConfig.isSonarTrackingEnabled();

            boolean selfDeclaredEnabled = adSession.metricsConfig.sonarSelfDeclaredEnabled;
            // The '/train' state comes from sonarSelfDeclaredEnabled, which is not part of
            // sonarParams; decorateUrlWithConfig uses it to trigger the self-declared upload.
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.Category.APP_LIFE_CYCLE, TextUtils2.builderOf("'/profile' is ").append(sonarParams.predictionEnabled ? "enabled" : "disabled ").append(", '/dynamic' is ").append(sonarParams.dynamicEnabled ? "enabled" : "disabled ").append(", '/tracking' is ").append(sonarParams.trackingEnabled ? "enabled" : "disabled ").append(", '/train' is ").append(selfDeclaredEnabled ? "enabled" : "disabled ").append(", '/pooling' is ").append(!sonarParams.pollingEnabled ? "disabled " : "enabled").toString(), new SonarInitExtra(adSession));
            sonar.start(adSession.context, adSession.adTimeTracker, sonarParams);
        }

        adSession.startLocationUpdates();

        SdkMonitor.configure(adSession.application, adSession.metricsConfig.getMonitoringSettings());
    }

    public final String decorateUrl(String url) {
        // Passing null also clears any playbackConfig from an earlier call, so the next
        // setStreamUrl starts no metadata poller.
        return decorateUrlWithConfig(url, null);
    }

    /**
     * Stores the configuration for setStreamUrl, then adds parameters in order. If any step
     * throws, the error is logged and the URL still includes every parameter added before it.
     */
    public final String decorateUrlWithConfig(String url, OblenoPlaybackSessionConfiguration config) {
        playbackConfig = config;

        // a session with a player listener or live reporting needs a default cookie manager
        if (playbackConfig != null && (playbackConfig.listener != null || playbackConfig.enableLiveReporting)) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
        }

        if (interactiveAdsManager != null) {
            // The interactive controller receives the same configuration, even when it is null.
            interactiveAdsManager.playbackSessionConfiguration = (playbackConfig);
        }

        String decoratedUrl;
        UrlParams params = UrlParams.parse(url);
        try {
            params.queryParams.put("aw_0_1st.version", URLEncoder.encode(OblenoSDK.getInternalVersion(), "UTF-8"));

            if (playbackConfig != null && playbackConfig.enableLiveReporting) {
                // repokey is the current time in seconds XOR a fixed key, written as a decimal
                // string, Base64-encoded and then URL-encoded; it is sent only with live
                // reporting.
                long timestamp = InteractiveAdsUtils.currentTimeSeconds();
                long key = 0xce598f0dL;
                long randomLong = timestamp ^ key;
                String timestampString = Long.toString(randomLong);

                String base64encodestr = null;
                try {
                    byte[] timestampBytes = timestampString.getBytes("UTF-8");
                    base64encodestr = Base64.encodeToString(timestampBytes, Base64.NO_WRAP);
                } catch (UnsupportedEncodingException e) {
                    Logger.log(LoggingBehavior.ERRORS, "getBase64XORTimestamp", "error: " + e);
                }
                String encodedTimestamp = URLEncoder.encode(base64encodestr, "UTF-8");
                params.queryParams.put("repokey", encodedTimestamp);
            }
            params.queryParams.put("aw_0_1st.ts", URLEncoder.encode(String.valueOf(InteractiveAdsUtils.currentTimeSeconds()), "UTF-8"));

            if (listenerState.playerId != null && !listenerState.playerId.isEmpty()) {
                params.queryParams.put("aw_0_1st.playerId", URLEncoder.encode(listenerState.playerId, "UTF-8"));
            }
            // The id and lmt are sent together, and only when the id is non-empty.
            if (listenerState.listenerId != null && !listenerState.listenerId.get().isEmpty()) {
                params.queryParams.put("aw_0_awz.listenerid", URLEncoder.encode(listenerState.listenerId.get(), "UTF-8"));
                String lmt = (listenerState.limitAdTracking) ? "1" : "0";
                params.queryParams.put("aw_0_req.lmt", lmt);
            }

            // Location sanity check
            if (!isLocationDisabled()) {
                // A last known fix refreshes the coordinates first. Coordinates are sent only
                // after handleLocation has replaced the MAX_VALUE markers, rounded to
                // gpsDecimalNumbers digits.
                if (LocationTracker.isLocationAvailable(context)) {
                    Location lastLoc = LocationTracker.getLastLocation(context);
                    if (lastLoc != null) {
                        handleLocation(lastLoc);
                    }
                } else {
                    listenerState.locationStatus = "LOC_NOE";
                }

                if (listenerState.latitude != Double.MAX_VALUE && listenerState.longitude != Double.MAX_VALUE) {
                    // Add geo coordinates to the URL
                    final int decimals = metricsConfig.gpsDecimalNumbers;
                    final String latitude = URLEncoder.encode(InteractiveAdsUtils.formatDecimal(listenerState.latitude, decimals), "UTF-8");
                    params.queryParams.put("aw_0_1st.gpslat", latitude);
                    final String longitude = URLEncoder.encode(InteractiveAdsUtils.formatDecimal(listenerState.longitude, decimals), "UTF-8");
                    params.queryParams.put("aw_0_1st.gpslong", longitude);
                } else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "GPS location unknown, skipping parameters");
                }
            }

            if (Consent.isGDPRConsentAsked()) {
                params = Consent.setGDPRQueryItem(params);
            }

            // companion banner ad request areas
            boolean companionsEnabled = false;
            final CompanionManager manager = companionTracker;
            // companionAds=true is sent only when a request URL can be built and at least one
            // companion view is registered.
            if (manager.buildAfrUrl() != null && manager.companionViews.size() > 0) {
                companionsEnabled = true;
            }
            if (companionsEnabled) {
                params.queryParams.put("companionAds", "true");
            }

            if (context != null) {
                final String bundleId = context.getPackageName();
                if (bundleId != null) {
                    params.queryParams.put("aw_0_req.bundleId", bundleId);
                }
            }
            String SonarStatus;
            // SON_OK when a parsed profile's appendParams returns parameters, SON_NOA when there
            // is no parsed profile or it returns null, and SON_NOI when the feature is off.
            if (!isSonarDisabled()) {
                final SonarManager sonar = SonarManager.getInstance();
                SonarUserProfile profile = sonar.profileStorage;
                final UrlParams tempParams = profile != null && profile.parsed ? profile.appendParams(params) : null;

                SonarStatus = tempParams != null ? "SON_OK" : "SON_NOA"; // from profile
            } else {
                SonarStatus = "SON_NOI";
            }

            if (metricsConfig.interactiveAdsEnabled) {
                params = interactiveAdsManager.addRequestParams(params);
            }

            // Location and profile codes are joined, for example "LOC_OK-SON_NOA".
            String suppStatus = URLEncoder.encode(listenerState.locationStatus, "UTF-8") + "-" + URLEncoder.encode(SonarStatus, "UTF-8");
            params.queryParams.put("aw_0_1st.suppstatus", suppStatus);
            params.queryParams.put("aw0_req.uiMode", String.valueOf(InteractiveAdsUtils.getUiModeType(context)));
            params.queryParams.put("aw_0_awz.appVers", InteractiveAdsUtils.getAppVersion(context));
        } catch (Exception e) {
            TextUtils2.logWithReason(e, TextUtils2.builderOf("Could not decorate url with reason:"), LoggingBehavior.ERRORS, "OblenoSDK");
        }

        decoratedUrl = params.toString();

        // The self-declared upload runs only once: enabled is set to true before the task is
        // queued, so later decorations skip it. It also waits until the manager is initialized.
        if (!isSonarDisabled()) {
            if (metricsConfig.sonarSelfDeclaredEnabled) {
                SonarManager sonar = SonarManager.getInstance();
                if (sonar.initialized && !sonar.enabled) {
                    sonar.enabled = true;

                    OblenoSDK.OBLENO_SONAR_POOL_EXECUTOR.execute(new UploadSelfDeclaredTask(sonar, decoratedUrl));
                }
            }
        }

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "decorateURL: " + decoratedUrl);
        return decoratedUrl;
    }

    /**
     * Does nothing once started. A metadata poller runs only when the playback configuration has a
     * listener or live reporting, and it holds the interactive controller's MetadataListener
     * weakly, creating it on first use. With metrics on, ping state and cookies are reset and the
     * timer starts. A fallback companion refresh starts 5000 ms later.
     */
    public final void setStreamUrl(String url) {
        if (started) {
            return;
        }

        started = true;
        if (playbackConfig != null && (playbackConfig.listener != null || playbackConfig.enableLiveReporting)) {
            metadataTracker = new MetadataPoller();
            metadataTracker.start(url, playbackConfig);
            if (interactiveAdsManager.metadataListener == null) {
                interactiveAdsManager.metadataListener = new MetadataListener(interactiveAdsManager);
            }
            MetadataConnectionListener connectionListener = interactiveAdsManager.metadataListener;
            metadataTracker.listeners.add(new WeakReference(connectionListener));
        }

        long currTime = System.currentTimeMillis();
        streamUrl = url;

        if (metricsConfig.metricsEnabled) {
            pingUrl = null;
            listeningSessionId = null;
            lastPingTime = 0;
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            startPingTimer();
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Metrics disabled, pings are not sent.");
        }

        if (companionTracker.canShowCompanions()) {
            CompanionManager manager = companionTracker;

            manager.cancelRefreshTimer();
            if (manager.shouldUseFallbackZone()) {
                manager.handler.postDelayed(manager.startRefreshRunnable, 5000L);
            }
        }

        SonarManager.getInstance().startCollecting();
    }

    /**
     * Handles two encodings and changes the item in place. If the value contains "adwData=", the
     * text after its last occurrence is parsed and the value is cut there: "title adwData=XYZ"
     * gives "XYZ" and leaves "title ". Otherwise a key containing "adwData" makes the whole
     * trimmed value the payload and the value becomes "". The break is then stored and started.
     */
    public final MetadataItem extractAdData(MetadataItem item) {
        try {
            int idx = (item.value != null) ? item.value.lastIndexOf("adwData=") : -1;

            int keyIdx = (item.key != null) ? item.key.lastIndexOf("adwData") : -1;

            if (idx >= 0 || keyIdx >= 0) {
                // Look for adwData in old place first, in the value field of the meta data item
                String adDataString = null;
                if (idx >= 0) {
                    adDataString = item.value.substring(idx + 8, item.value.length());
                } else {
                    // trim trailing/leading spaces
                    adDataString = (item.value != null) ? item.value.trim() : "";
                }
                Logger.log(LoggingBehavior.INFORMATIONAL, "adwStringData", adDataString);

                AdBreak data = AdBreak.fromString(adDataString);
                adData = data;
                adTimeTracker.startAdBreak(data);
                if (metricsConfig.interactiveAdsEnabled) {
                    interactiveAdsManager.handleAdBreak(data);
                }
                if (idx >= 0) {
                    item.value = item.value.substring(0, idx);
                } else {
                    item.value = "";
                }
            }
            return item;
        } catch (Exception e) {
            TextUtils2.logWithException(e, TextUtils2.builderOf("onMetadata exception e="), LoggingBehavior.ERRORS, "OblenoSDK");

            // In a debug build of the app the exception is rethrown after logging; otherwise the
            // item is returned, possibly unchanged.
            if (InteractiveAdsUtils.getBuildConfigBoolean(context, "DEBUG")) {
                throw e;
            }
        }

        return item;
    }

    public final List<MetadataItem> extractAdDataList(List<MetadataItem> items) {
        // Each item is run through extractAdData in order, so the returned list holds the same,
        // possibly changed, objects.
        List<MetadataItem> clean = new ArrayList<>(items.size());
        for (MetadataItem item : items) {
            clean.add(extractAdData(item));
        }
        return clean;
    }

    /**
     * Pauses whatever runs (only if active), starts tracking the new break with the companion zone
     * id, and schedules its quartile events on the loader's main handler.
     */
    public AdData startAd(AdResponse response) {
        pause();
        active = true;

        final AdBreak adData = AdBreak.fromAdResponse(response);
        CompanionViewRequestParameters parameters = companionTracker.requestParameters;
        adData.zoneId = (parameters != null) ? parameters.zoneId : null;
        adTimeTracker.startAdBreak(adData);
        final AdRequestLoader loader = (AdRequestLoader) adsLoader;
        loader.paused = false;

        final AdResponse adResponse = adData.getAdResponse();
        // Seconds become milliseconds. With 20 s, events fire at 0, 5000, 10000 and 15000 ms, and
        // completion at 19500, 500 ms early. A duration of 0 or less schedules nothing, but the
        // break was already started.
        final int duration = adResponse.duration * 1000;
        if (duration > 0) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", TextUtils2.builderOf("aData.getDurationMiliseconds()=").append(adData.getDurationMilliseconds()).toString());
            ImpressionStartEventTask impressionStartEventTask = new ImpressionStartEventTask(loader, loader, adResponse);
            FirstQuartileEventTask firstQuartileEventTask = new FirstQuartileEventTask(loader, loader, adResponse);
            MidpointEventTask midpointEventTask = new MidpointEventTask(loader, loader, adResponse);
            ThirdQuartileEventTask thirdQuartileEventTask = new ThirdQuartileEventTask(loader, loader, adResponse);
            CompleteEventTask completeEventTask = new CompleteEventTask(loader, loader, adResponse);
            // Earlier tasks are cleared and the start time is recorded before the new tasks are
            // added to the shared static list.
            loader.clearTasks();
            loader.playStartTime = System.currentTimeMillis();
            final PrioritizedTask startTask = new PrioritizedTask(impressionStartEventTask, 0);
            final PrioritizedTask firstQuartileTask = new PrioritizedTask(firstQuartileEventTask, duration / 4);
            final PrioritizedTask midpotTask = new PrioritizedTask(midpointEventTask, duration / 2);
            final PrioritizedTask thirdQuartileTask = new PrioritizedTask(thirdQuartileEventTask, 3 * duration / 4);
            final PrioritizedTask completeTask = new PrioritizedTask(completeEventTask, duration - 500);

            AdRequestLoader.pendingTasks.add(startTask);
            AdRequestLoader.pendingTasks.add(firstQuartileTask);
            AdRequestLoader.pendingTasks.add(midpotTask);
            AdRequestLoader.pendingTasks.add(thirdQuartileTask);
            AdRequestLoader.pendingTasks.add(completeTask);

            // delays are scaled by the playback rate
            loader.mainHandler.postDelayed(startTask.task, (long) (startTask.priority / loader.playbackRate));
            loader.mainHandler.postDelayed(firstQuartileTask.task, (long) (firstQuartileTask.priority / loader.playbackRate));
            loader.mainHandler.postDelayed(midpotTask.task, (long) (midpotTask.priority / loader.playbackRate));
            loader.mainHandler.postDelayed(thirdQuartileTask.task, (long) (thirdQuartileTask.priority / loader.playbackRate));
            loader.mainHandler.postDelayed(completeTask.task, (long) (completeTask.priority / loader.playbackRate));
        } else {
            Logger.log(LoggingBehavior.ERRORS, "OblenoCSAPI", "Ad duration should not be zero or negative!");
        }
        if (metricsConfig.interactiveAdsEnabled) {
            // Interactive detection is skipped for an ad that starts at a speed other than normal.
            if (playbackSpeed == 1.0f) {
                interactiveAdsManager.handleAdBreak(adData);
            }
        }

        SonarManager.getInstance().startCollecting();

        return adData;
    }

    /**
     * Replaces any running timer and marks the session started. The first tick comes after 100 ms
     * and then every pingInterval seconds on the Timer's own thread, so network pings stay off the
     * caller's thread. A pingInterval of 0 or less makes scheduleAtFixedRate throw
     * IllegalArgumentException.
     */
    public void startPingTimer() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        started = true;
        pingTimer = new Timer();
        pingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                pingIfDue();
            }
        }, 100, pingInterval * 1000);
    }

}

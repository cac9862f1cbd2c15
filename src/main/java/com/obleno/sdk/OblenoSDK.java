package com.obleno.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obleno.obfuscated.adrequest.AdRequestLoader;
import com.obleno.obfuscated.podcast.PodcastAdTracker;
import com.obleno.obfuscated.session.AdEventHub;
import com.obleno.obfuscated.session.AdSessionManager;
import com.obleno.sdk.companionView.CompanionViewRequestParameters;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdsLoader;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.player.OblenoMediaPlayer;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;
import com.obleno.sdk.podcast.PodcastManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The entry point of the SDK: initialises one ad session and forwards the app's and the player's calls to it.
 */
public class OblenoSDK {
    private static final String VERSION = "6.11.12";

    public static final ExecutorService OBLENO_MAX_PRIORITY_POOL_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "OblenoSDK");
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    });

    public static final ExecutorService OBLENO_SONAR_POOL_EXECUTOR = Executors.newSingleThreadExecutor();

    private static AdSessionManager adSession;
    private static AdRequestLoader adsLoader;
    private static PodcastAdTracker podcastManager;

    /**
     * Initialises the SDK and starts its session: reads the advertising id and fetches the zero-config of the server.
     *
     * @param application The app.
     * @param server The ad server.
     * @param config The SDK configuration, may be <code>NULL</code>.
     */
    public static void initialize(Application application, OblenoSDKServer server, OblenoSDKConfig config) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "initialize, version " + VERSION);
        application.registerActivityLifecycleCallbacks(AdEventHub.instance);

        adSession = new AdSessionManager(application, config);
        adSession.server = server;
        // the zero-config file is named after the app
        adSession.listenerState.configName = application.getPackageName();
        adsLoader = new AdRequestLoader(adSession.context, adSession);
        adSession.adsLoader = adsLoader;
        podcastManager = new PodcastAdTracker(adSession.context, adSession.companionTracker, adSession);
        adSession.startSession();
    }

    public static boolean isInitialized() {
        return adSession != null;
    }

    public static String getInternalVersion() {
        return VERSION;
    }

    public static OblenoSDKServer getOblenoServer() {
        return adSession != null ? adSession.server : null;
    }

    public static AdsLoader getAdsLoader() {
        return adsLoader;
    }

    public static InteractiveAdsManager getInteractiveAdsManager() {
        return adSession != null ? adSession.interactiveAdsManager : null;
    }

    public static PodcastManager getPodcastManager() {
        return podcastManager;
    }

    public static OblenoMediaPlayer newOblenoMediaPlayer() {
        return adSession != null ? adSession.newOblenoMediaPlayerImpl() : null;
    }

    public static String decorateURL(String url) {
        if (adSession == null) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "decorateURL: call OblenoSDK.initialize() first");
            return url;
        }
        return adSession.decorateUrl(url);
    }

    public static String decorateURL(String url, OblenoPlaybackSessionConfiguration configuration) {
        if (adSession == null) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "decorateURL: call OblenoSDK.initialize() first");
            return url;
        }
        return adSession.decorateUrlWithConfig(url, configuration);
    }

    public static String getListenerID() {
        return adSession != null ? adSession.listenerState.listenerId.get() : null;
    }

    public static String getPlayerID() {
        return adSession != null ? adSession.listenerState.playerId : null;
    }

    // a random id made once per installation, kept in the SDK's preferences
    public static synchronized String getInstallationID() {
        if (adSession == null) {
            return null;
        }
        SharedPreferences prefs = adSession.context.getSharedPreferences("OblenoSDKPrefs", Context.MODE_PRIVATE);
        String installationId = prefs.getString("installationId", null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            prefs.edit().putString("installationId", installationId).apply();
        }
        return installationId;
    }

    public static boolean isIDFAEnabled() {
        return adSession != null && !adSession.listenerState.limitAdTracking;
    }

    public static boolean isAppOnForeground() {
        return AdEventHub.instance.isInForeground;
    }

    public static OblenoSimpleMediaPlayer getMediaPlayer() {
        return adSession.getMediaPlayerImpl();
    }

    public static void setMediaPlayer(OblenoSimpleMediaPlayer player) {
        adSession.setMediaPlayerImpl(player);
    }

    public static void setMetricsRequestParameters(MetricsRequestParameters parameters) {
        adSession.metricsParams = parameters;
    }

    public static void setCompanionViewRequestParameters(CompanionViewRequestParameters parameters) {
        adSession.companionTracker.requestParameters = parameters;
    }

    /**
     * Adds a listener for the ad events; it is called on the main thread and held weakly.
     */
    public static void setAdEventListener(OblenoAdEvent.AdEventListener listener) {
        for (WeakReference<OblenoAdEvent.AdEventListener> ref : adSession.adEventListeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        adSession.adEventListeners.add(new WeakReference<>(listener));
    }

    public static void registerCompanionView(OblenoCompanionView companionView) {
        adSession.companionTracker.companionViews.add(new WeakReference<>(companionView));
    }

    // server-side (stream) session

    public static void onPlay(String url) {
        adSession.setStreamUrl(url);
    }

    public static void onStop() {
        adSession.stopTracking();
    }

    public static MetadataItem onMetadata(MetadataItem item) {
        return adSession.extractAdData(item);
    }

    public static List<MetadataItem> onMetadata(List<MetadataItem> items) {
        return adSession.extractAdDataList(items);
    }

    // client-side ads

    public static AdData onStartPlayingAd(AdResponse response) {
        return adSession.startAd(response);
    }

    public static void onPauseOrOnStopPlayingAd() {
        boolean wasActive = adSession.active;
        adSession.pause();
        if (wasActive) {
            adSession.dispatchEvent(OblenoAdEvent.AdEventType.PAUSED, adSession.adData);
        }
    }

    public static void onResumePlayingAd() {
        boolean wasActive = adSession.active;
        adSession.resume();
        if (!wasActive) {
            adSession.dispatchEvent(OblenoAdEvent.AdEventType.RESUMED, adSession.adData);
        }
    }

    public static void onAdPositionChange(long positionMillis) {
        adSession.onPositionChangeImpl(positionMillis);
    }

    public static void onClickAd(AdResponse response) {
        adsLoader.trackEvent(response, "AdClickTracking");
        adSession.dispatchEvent(OblenoAdEvent.AdEventType.CLICKED, adSession.adData);
    }

    public static void setPlaybackSpeed(float speed) {
        adSession.setPlaybackSpeedImpl(speed);
    }
}

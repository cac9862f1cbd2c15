/*
 * Keeps weak references to companion banner views and fills them when an ad break arrives. The
 * content comes either straight from the first companion resource in the ad data or from a request
 * URL built for the ad server, with an optional fallback-zone URL. The constructor registers the
 * instance with AdEventHub, and canShowCompanions gates showCompanionsInView and onAdStateChanged
 * on a server-derived URL and at least one registered view. After an ad, onAdStateChanged either
 * posts a delayed hide of all banners or, in always-display mode with a fallback zone, starts a
 * Timer that re-requests that zone every refreshPeriod ms. The hide and start-refresh runnables
 * share one main-looper handler, while the periodic refresh runs on the Timer's own thread.
 */
package com.obleno.obfuscated.tracking2;

import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.session.AdEventHub;
import com.obleno.obfuscated.session.Consent;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.CompanionViewRequestParameters;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class CompanionManager implements AdEventHub.Listener {
    public final String tag = CompanionManager.class.getSimpleName();
    /**
     * Weak references let views be collected without being unregistered. removeClearedViews prunes
     * cleared entries, and each loop skips them.
     */
    public ArrayList<WeakReference<OblenoCompanionView>> companionViews;
    public CompanionViewRequestParameters requestParameters;
    public Timer refreshTimer;
    /**
     * Period of the fallback-zone refresh Timer, in milliseconds.
     */
    public int refreshPeriod = 30000;
    public Handler handler;
    public Runnable startRefreshRunnable = new StartRefreshRunnable();
    public Runnable hideCompanionsRunnable = new HideCompanionsRunnable();
    /**
     * Static and read once, when the class loads. setRefreshInterval overwrites it for every
     * instance.
     */
    public static int refreshInterval = SdkSettings.getInstance().timeoutCompanionRequest;

    // Starts refreshing the companions periodically
    private class StartRefreshRunnable implements Runnable {
        StartRefreshRunnable() {
        }

        @Override
        public void run() {
            // Drops a pending hide so banners about to be refreshed are not blanked afterwards.
            CompanionManager.this.handler.removeCallbacks(CompanionManager.this.hideCompanionsRunnable);
            if (CompanionManager.this.requestParameters != null && CompanionManager.this.requestParameters.alwaysDisplayAds) {
                // Cancels any previous Timer so two refresh schedules never run at once. A new
                // Timer is needed because a cancelled one cannot schedule again.
                if (CompanionManager.this.refreshTimer != null) {
                    CompanionManager.this.refreshTimer.cancel();
                }
                CompanionManager.this.refreshTimer = new Timer();
                // The first refresh runs at once (delay 0), then every refreshPeriod ms, on the
                // Timer's thread rather than the handler's.
                CompanionManager.this.refreshTimer.scheduleAtFixedRate(new CompanionRefreshTask(CompanionManager.this), 0, CompanionManager.this.refreshPeriod);
            }
        }
    }

    // Hides banners
    private class HideCompanionsRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared references are skipped but stay in the list.
            for (WeakReference<OblenoCompanionView> weakReference : CompanionManager.this.companionViews) {
                OblenoCompanionView companionView = weakReference.get();
                if (companionView != null) {
                    companionView.loadEmpty();
                }
            }
        }
    }

    public CompanionManager() {
        this.companionViews = new ArrayList<WeakReference<OblenoCompanionView>>();

        this.handler = new Handler(Looper.getMainLooper());
        this.requestParameters = new CompanionViewRequestParameters();

        // Registers during construction, so the instance can receive hub events as soon as it
        // exists.
        AdEventHub.instance.listeners.add(this);
    }

    public void setRefreshInterval(int interval) {
        refreshInterval = interval;
    }

    // Loads the companion resource directly if it is usable, otherwise requests a banner from the ad server
    public final void loadCompanionBanner(AdBreak adBreak, OblenoCompanionView companionView) {
        String requestUrl = null;
        // Computed before the null-view check and used only in the final log, as 1 when the ad
        // data has no companion ads.
        boolean isAfrRequest = adBreak.companionAds == null || adBreak.companionAds.size() <= 0;

        // Guard against null view
        if (companionView == null) {
            return;
        }

        // Don't make a second request if we have a full html directly in vast response
        boolean hasDirectResourceToLoad = adBreak.companionAds != null && adBreak.companionAds.size() > 0;

        // Only the first companion ad counts. Its resource must be non-empty, and unless it is an
        // HTML resource it must also pass isValidUrl. HTML markup is therefore loaded as is, while
        // any other type must be a usable URL.
        if (hasDirectResourceToLoad) {
            String resourceUrl = adBreak.companionAds.get(0).resourceUrl;
            hasDirectResourceToLoad = resourceUrl != null && resourceUrl.length() > 0;

            // Directly load the resource if it is an html banner, or a valid URL
            if (hasDirectResourceToLoad && adBreak.companionAds.get(0).adInfo != CompanionAd.ResourceType.HTML_RESOURCE) {
                hasDirectResourceToLoad = InteractiveAdsUtils.isValidUrl(resourceUrl);
            }
        }

        if (hasDirectResourceToLoad) {
            Logger.log(
                    LoggingBehavior.INFORMATIONAL,
                    this.tag,
                    TextUtils2.builderOf("companion view resource directly loaded: ")
                    .append(adBreak.companionAds.get(0).resourceUrl)
                    .toString());

            // The fallback-zone URL goes along with the ad data. It is null when no fallback zone
            // is configured.
            companionView.loadAdData(adBreak, this.buildFallbackUrl());
            // Set only for the log below; no request is built on this path.
            requestUrl = adBreak.companionAds.get(0).resourceUrl;
        } else {
            // Without a companion banner in the ad data or a server URL, requestUrl stays null and
            // only the fallback below can be used.
            if (adBreak.hasCompanionBanner() && this.buildAfrUrl() != null) {
                String adSessionID = adBreak.adSessionId;
                String companionZoneId = adBreak.companionZoneId;

                boolean zoneIDinsideVastHasValidValue = adBreak.companionZoneId != null && adBreak.companionZoneId.length() > 0;

                // The zone id from the ad data wins. The one from requestParameters is used only
                // when the ad data's id is null or empty.
                if (!zoneIDinsideVastHasValidValue && this.requestParameters != null) {
                    // no proper zone id in VAST, trying to use the setting from initialisation
                    companionZoneId = this.requestParameters.zoneId;
                }

                requestUrl = this.buildAfrUrl();

                // Without an ad session id no request is built, because the context parameter
                // needs it.
                if (adSessionID != null && adSessionID.length() > 0) {
                    String listenerID = OblenoSDK.getListenerID();

                    boolean validListenerId = listenerID != null && listenerID.length() > 0;
                    boolean validZoneId = companionZoneId != null && companionZoneId.length() > 0;

                    // The listener id is optional and, when present, precedes the zone parameters,
                    // giving base +
                    // "aw_0_awz.listenerid=L&aw_0_1st.zoneid=Z&aw_0_1st.context=S&aw_0_1st.cb=R",
                    // where R is a fresh request id.
                    if (validListenerId) {
                        requestUrl = TextUtils2.concatToBuilder(requestUrl, "aw_0_awz.listenerid=")
                                .append(OblenoSDK.getListenerID())
                                .append("&")
                                .toString();
                    }

                    if (validZoneId) {
                        requestUrl = new StringBuilder()
                                .append(requestUrl)
                                .append("aw_0_1st.zoneid=")
                                .append(companionZoneId)
                                .append("&aw_0_1st.context=")
                                .append(adSessionID)
                                .toString();
                        requestUrl = TextUtils2.concatToBuilder(requestUrl, "&aw_0_1st.cb=")
                                .append(InteractiveAdsUtils.generateRequestId())
                                .toString();
                    } else {
                        Logger.log(
                                LoggingBehavior.DEVELOPER_ERRORS,
                                this.tag,
                                "!!!!! Not OK! Invalid companion configuration! companionZoneId null or empty");
                        // Without any zone id the request is dropped, leaving only the fallback.
                        requestUrl = null;
                    }
                } else {
                    requestUrl = null;
                }
            }

            String fallbackUrl = this.buildFallbackUrl();
            // If no primary request was built, the fallback is promoted to primary and the second
            // slot cleared, so the view never gets the same URL twice. When neither exists, both
            // are null.
            if (requestUrl == null && fallbackUrl != null) {
                requestUrl = fallbackUrl;
                fallbackUrl = null;
            }

            companionView.requestUrlPair(requestUrl, fallbackUrl);
        }

        // Logged as an error when neither a direct resource nor any request URL was found.
        Logger.log(
                requestUrl != null ? LoggingBehavior.INFORMATIONAL : LoggingBehavior.ERRORS,
                this.tag,
                "loadCompanionBanner",
                Logger.Category.FETCHING_ADS,
                requestUrl,
                new HashMap<String, Object>() {
                    {
                        put("isAfrRequest", isAfrRequest ? 1 : 0);
                    }
                });
    }

    public final void removeClearedViews() {
        Iterator<WeakReference<OblenoCompanionView>> it = this.companionViews.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }

    // Construct the URL used to request the banner ads
    public final String buildAfrUrl() {
        // Returns null when no server is configured. The callers here treat that as companions
        // being unavailable.
        if (OblenoSDK.getOblenoServer() == null || OblenoSDK.getOblenoServer().server == null) {
            return null;
        }

        String server = OblenoSDK.getOblenoServer().server;
        String afrMethod = "/www/delivery/afr.php?";

        server = server.trim();
        // Strips one trailing slash so the path does not start with a double slash: "host/"
        // becomes "host", while "host//" keeps one slash.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }

        // The result so far is protocol + "://" + server + "/www/delivery/afr.php?", and query
        // items follow directly after the "?".
        String afrURL = TextUtils2.builderOf(OblenoSDK.getOblenoServer().getProtocolString())
                .append("://")
                .append(server)
                .append(afrMethod)
                .toString();
        afrURL = TextUtils2
                .builderOf(
                        afrURL)
                    .append(Consent.getSDKVersionQueryItem())
                    .toString();

        // The GDPR item is added only once consent has been asked.
        if (Consent.isGDPRConsentAsked()) {
            afrURL = TextUtils2
                    .builderOf(
                            afrURL)
                        .append(Consent.getGDPRQueryItem())
                        .toString();
        }

        return afrURL;
    }

    // Constructs the URL used to request a banner on fallback zone from the ad server
    public final String buildFallbackUrl() {
        // Needs a server URL and a configured fallback zone, which in turn needs at least one
        // registered view.
        if (this.buildAfrUrl() != null && this.shouldUseFallbackZone()) {
            String url = this.buildAfrUrl();
            url = new StringBuilder()
                    .append(url)
                    .append("aw_0_awz.listenerid=")
                    .append(OblenoSDK.getListenerID())
                    .toString();
            url = TextUtils2.concatToBuilder(url, "&aw_0_1st.zoneid=")
                    .append(this.requestParameters.fallbackZoneId)
                    .toString();
            // Each call generates a new request id, so two calls give different URLs.
            url = TextUtils2.concatToBuilder(url, "&aw_0_1st.cb=")
                    .append(InteractiveAdsUtils.generateRequestId())
                    .toString();

            return url;
        }

        return null;
    }

    public final boolean canShowCompanions() {
        // Counts registered references, including cleared ones that removeClearedViews has not
        // pruned yet.
        return this.buildAfrUrl() != null && this.buildAfrUrl().length() > 0 && this.companionViews.size() > 0;
    }

    // Whether or not fallback zone can be used to request a banner
    public final boolean shouldUseFallbackZone() {
        return canShowCompanions() && this.requestParameters != null && this.requestParameters.fallbackZoneId != null && this.requestParameters.fallbackZoneId.length() > 0;
    }

    // Cancels the timer used to refresh the banners periodically
    public final void cancelRefreshTimer() {
        // Acts only in always-display mode, the only mode in which StartRefreshRunnable creates a
        // Timer.
        if (this.requestParameters != null && this.requestParameters.alwaysDisplayAds) {
            this.handler.removeCallbacks(this.startRefreshRunnable);

            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
                // purge removes the cancelled tasks from the Timer's queue. Nulling the field
                // makes the next start build a fresh Timer.
                this.refreshTimer.purge();
                this.refreshTimer = null;
            }
        }
    }

    // Posts the runnable on the handler unless the extra exposure time is unlimited
    public final void postDelayedIfAllowed(Runnable runnable, long delay) {
        // Long.MAX_VALUE marks unlimited exposure. Nothing is posted, so banners are neither
        // hidden nor refreshed through this path.
        if (this.requestParameters.extraExposureTime < Long.MAX_VALUE) {
            this.handler.postDelayed(runnable, delay);
        }
    }

    // Public interface to start loading ad in already registered companion views
    public void showCompanions(AdBreak adBreak) {
        showCompanionsInView(adBreak, null);
    }

    // Public interface to start loading ad in specific companion view
    public void showCompanionsInView(AdBreak adBreak, OblenoCompanionView companionView) {
        if (!canShowCompanions()) {
            return;
        }

        // Cancels a pending hide and any running refresh so neither blanks or replaces the new
        // ad's banners.
        this.handler.removeCallbacks(this.hideCompanionsRunnable);
        cancelRefreshTimer();

        // A view passed in is loaded even if it was never registered. Otherwise every live
        // registered view is loaded.
        if (companionView != null) {
            loadCompanionBanner(adBreak, companionView);
        } else {
            removeClearedViews();

            Iterator<WeakReference<OblenoCompanionView>> it = this.companionViews.iterator();
            while (it.hasNext()) {
                WeakReference<OblenoCompanionView> next = it.next();
                companionView = next.get();
                if (companionView != null) {
                    loadCompanionBanner(adBreak, companionView);
                }
            }
        }
    }

    // Schedules hiding or periodic refreshing of the companions
    public void onAdStateChanged(boolean isLoading) {
        if (!canShowCompanions()) {
            return;
        }

        // Outside always-display mode, banners stay for extraExposureTime plus 2500 ms and are
        // then blanked. An extraExposureTime of 5000 hides them after 7500 ms.
        if (!this.requestParameters.alwaysDisplayAds) {
            removeClearedViews();

            // Clears every pending callback on this handler, including a queued refresh start,
            // before posting the hide.
            this.handler.removeCallbacksAndMessages(null);
            postDelayedIfAllowed(this.hideCompanionsRunnable, this.requestParameters.extraExposureTime + 2500);
        } else if (shouldUseFallbackZone() && !isLoading) {
            postDelayedIfAllowed(this.startRefreshRunnable, 2000);
        }
    }

    /**
     * Requests a banner on the fallback zone in every registered companion view.
     */
    public static void refreshCompanions(CompanionManager companionManager) {
        // Runs from CompanionRefreshTask on the Timer thread. Each live view gets its own fallback
        // URL with a fresh request id.
        companionManager.removeClearedViews();

        Iterator<WeakReference<OblenoCompanionView>> it = companionManager.companionViews.iterator();
        while (it.hasNext()) {
            OblenoCompanionView companionView = it.next().get();
            if (companionView != null) {
                companionView.requestUrl(companionManager.buildFallbackUrl());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads content in each live view without pruning cleared references.
        Iterator<WeakReference<OblenoCompanionView>> it = this.companionViews.iterator();
        while (it.hasNext()) {
            OblenoCompanionView companionView = it.next().get();
            if (companionView != null) {
                companionView.loadContent();
            }
        }
    }

    @Override
    public void onStop() {

    }
}

/*
 * Shows one companion ad inside a frame layout, either as HTML or a URL in a WebView or through a
 * fetch task, and falls back to a second URL when loading fails. Requests enter through
 * loadAdData, loadAd or the requestUrl methods; acceptRequest records resourceUrl and fallbackUrl
 * and turns work away when the view is inactive or the app is in the background, while checkUrls
 * clears everything when no URL is given. Loading work is posted to the main looper as tasks that
 * receive this view. A new WebView stays hidden until it reports full progress, then replaces
 * currentView, moves state to LOADED and tracks an impression. The state field moves through
 * LoadState values in onLoadStarted, onPageLoaded and clearViews, and the listener hears of each
 * step.
 */
package com.obleno.sdk.companionView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obleno.obfuscated.ad.MediaAdResponse;
import com.obleno.obfuscated.ads.AdSlot;
import com.obleno.obfuscated.companion.ClickTask;
import com.obleno.obfuscated.companion.LoadDataTask;
import com.obleno.obfuscated.companion.LoadUrlTask;
import com.obleno.obfuscated.companion.OutOfContextTask;
import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.interactive3.CompanionFetchTask;
import com.obleno.obfuscated.interactive3.XmlUtils;
import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.settings.BaseFrameLayout;
import com.obleno.obfuscated.tracking.EventTracker;
import com.obleno.obfuscated.tracking.TrackingEvent;
import com.obleno.obfuscated.tracking2.CompanionManager;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * View which displays the ad companions supported by Obleno.
 */
public class OblenoCompanionView extends BaseFrameLayout {
/**
   *   The states for loading a companion.
   */
    public enum LoadState {
        /**
         * INITIAL holds until the first load; onLoadStarted sets LOADING, onPageLoaded sets
         * LOADED, and clearViews sets OUT_OF_CONTEXT, which checkUrls treats like INITIAL when
         * deciding whether there is anything to clear.
         */
        INITIAL,
        LOADED,
        LOADING,
        OUT_OF_CONTEXT,
    }

    // logging
    public String logTag = getClass().getSimpleName();

    // preprocess HTML resources
    public boolean preprocessHtml = true;

    // URLs
    public String resourceUrl;
    /**
     * Both URLs are written by acceptRequest even when it turns a request away, so reload can
     * retry them later; loadFallback needs both to be non-null.
     */
    public String fallbackUrl;

    // and the ad
    public WeakReference<AdBreak> adDataRef;

    // active?
    public volatile boolean active = true;

    // display state
    public volatile LoadState state = LoadState.INITIAL;

    // listener
    public OblenoCompanionListener companionListener;

    // current view
    public View currentView;
    /**
     * A view being built but not yet shown; it is nulled once a WebView reaches full progress or
     * when clearViews runs.
     */
    public View pendingView;
    public CompanionFetchTask adRenderer;

    public OblenoCompanionView(Context context) {
        this(context, null);
    }

    public OblenoCompanionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so every instance registers with the SDK exactly
     * once.
     */
    public OblenoCompanionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerWithSdk();
    }

    /**
     * Static entry point so that the anonymous WebView clients and other tasks can route a failure
     * into onLoadError for the given view.
     */
    public static void reportError(OblenoCompanionView view, String description, String failingUrl){
        view.onLoadError(description, failingUrl);
    }

    /**
     * Stops and detaches the view.
     * @param view The view that should be detached
     */
    public final void detachView(View view) {
        // Any failure while stopping or removing is logged and swallowed, so callers can detach a
        // view that may already be gone; null is ignored.
        try {
            if (view != null) {
                // A WebView is stopped before removal so that no pending load can finish and fire
                // callbacks after it has left the layout.
                if (view instanceof WebView) {
                    WebView webView = (WebView) view;
                    webView.stopLoading();
                }
                removeView(view);
            }
        } catch (Throwable e) {
            TextUtils2.logException(e, TextUtils2.appendThrowable(e, new StringBuilder(), ": "), LoggingBehavior.ERRORS, logTag);
        }
    }


    public final void showView(View v) {
        if (v != null) {
            v.setVisibility(VISIBLE);
            // Bringing the view to the front keeps it above any child that has not been removed
            // yet.
            v.bringToFront();
        }
    }

    public final WebView createWebView() {
        WebView webView = new WebView(getContext());
        // Initial scale 1 together with overview mode and a wide viewport lets the page fit the
        // WebView width instead of opening zoomed in.
        webView.setInitialScale(1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The WebView takes the frame's background colour when that is a plain colour; any other
        // background leaves 0, which is a fully transparent colour.
        int webViewBg = 0;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            webViewBg = ((ColorDrawable) background).getColor();
        }
        webView.setBackgroundColor(webViewBg);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 100 can be reported more than once for the same page, so the swap runs
                // only while this WebView is not yet the current one; the old current view is
                // detached, the new one shown, and load and impression follow in that order.
                if (progress == 100 && currentView != view) {
                    detachView(currentView);
                    currentView = view;
                    showView(currentView);
                    pendingView = null;
                    onPageLoaded();
                    trackImpression(OblenoCompanionView.this);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // Per-client flag read by the delayed timeout check below; it is true from page start
            // until onPageFinished.
            public boolean pageLoading = true;

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoading = false;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                pageLoading = true;
                // Each page start posts a 5000 ms check; if the page still has not finished, the
                // load is stopped, reported as timed out and the fallback is tried. postDelayed
                // returns false when the runnable could not be queued, and then only an error is
                // logged.
                if (!OblenoCompanionView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       if(pageLoading) {
                            view.stopLoading();
                           reportError(OblenoCompanionView.this, "The request timed out! timeout= 5000 ms. ", url);
                            loadFallback();
                       }
                    }
                }, 5000L)) {
                    Logger.log(LoggingBehavior.ERRORS, logTag, "Error creating the timeout!!!");
                }
            }

			@Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // A network or load error is reported to the listener and then the fallback URL is
                // tried.
                reportError(OblenoCompanionView.this, description, failingUrl);
                loadFallback();
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Favicon requests get an empty PNG response instead of going to the network;
                // returning null lets the WebView load every other URL itself.
                if (url.toLowerCase(Locale.ROOT).contains("/favicon.ico")) {
                    try {
                        return new WebResourceResponse("image/png", null, null);
                    } catch (Exception e) {
                        TextUtils2.logException(e, TextUtils2.appendThrowable(e, new StringBuilder(), ": "), LoggingBehavior.ERRORS, logTag);
                    }
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;

                // javascript: URLs stay inside the WebView; any other navigation is cancelled by
                // returning true and handed to openClickThrough, so clicks leave the ad view.
                if (url.startsWith("javascript:")) {
                    // pass URL
                } else {
                    override = true;
                    openClickThrough(OblenoCompanionView.this, url);
                }

                return override;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Same favicon handling for the request-based callback, limited to sub-resources;
                // the main frame is always loaded normally.
                if (!request.isForMainFrame()) {
                    String path = request.getUrl().getPath();
                    if (path.equalsIgnoreCase("/favicon.ico")) {
                        try {
                            return new WebResourceResponse("image/png", null, null);
                        } catch (Exception e) {
                            TextUtils2.logException(e, TextUtils2.appendThrowable(e, new StringBuilder(), ": "), LoggingBehavior.ERRORS, logTag);
                        }
                    }
                }

                return null;
            }
        });
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // Added hidden so the page can load off screen; onProgressChanged makes it visible once
        // loading completes.
        webView.setVisibility(View.GONE);
        addView(webView);
        return webView;
    }

    public final ImageView createImageView(Bitmap bitmap) {
        ImageView imgView = new ImageView(getContext());
        // Fills the frame and crops the bitmap to cover it; it starts hidden like the WebView and
        // is added as a child at once.
        imgView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setVisibility(View.GONE);
        imgView.setImageBitmap(bitmap);
        addView(imgView);
        return imgView;
    }

    /**
     * Clear view contents asynchronously.
     */
    public final void clearViews() {
        // The state changes at once on the calling thread so isInState sees OUT_OF_CONTEXT
        // immediately, while removing the child views is posted to the main thread because view
        // changes must run there.
        state = LoadState.OUT_OF_CONTEXT;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setOnClickListener(null);
                detachView(currentView);
                currentView = null;
                detachView(pendingView);
                pendingView = null;
            }
        });
    }

    /**
     * Clear the state for a new request.
     */
    public void clearRequest() {
        // Dropping adDataRef makes reload and trackImpression act as if no ad data had ever been
        // set.
        adDataRef = null;
        resourceUrl = null;
        fallbackUrl = null;
    }

    /**
     * Passed to CompanionFetchTask.fetch so the fetch result can reach this view through the
     * companionView field.
     */
    public FetchCallback viewBridge = new FetchCallback();

    /**
     * Receives the result of a {@link CompanionFetchTask} for this view.
     */
    public class FetchCallback implements com.obleno.obfuscated.interactive3.FetchCallback {
        public final OblenoCompanionView companionView = OblenoCompanionView.this;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // request

    /**
     * Reloads the current companion unless it is already loaded.
     */
    public void reload() {
        // A loaded companion is left alone; otherwise the ad data is preferred while its weak
        // reference still holds, else the stored URL pair is requested again.
        if (!isInState(LoadState.LOADED)) {
            AdBreak adData = getAdData();
            if (adData != null) {
                loadAdData(adData, fallbackUrl);
            } else {
                requestUrlPair(resourceUrl, fallbackUrl);
            }
        }
    }

    /**
     * Gets resource info, ad info and fallback URL from the AdBreak data, then requests it.
     *
     * @param adData  The data AdBreak with associated parameters
     * @param zoneIdUrl  The URL of the fallback
     *
     */
    public void loadAdData(AdBreak adData, String zoneIdUrl) {
        // Without a companion ad nothing is stored or loaded, and the previous adDataRef is kept.
        CompanionAd ad = adData.getCompanionAd();
        if (ad == null) {
            return;
        }
        this.adDataRef = new WeakReference<>(adData);
        String resourceUrl = ad.resourceUrl;
        CompanionAd.ResourceType resourceType = ad.adInfo;
        if (ad.resourceInfo == null) {
            ad.resourceInfo = new AdSlot();
        }
        // Attributes of the ad element are copied into the slot as written: width into left,
        // height into top, expandedHeight into height and expandedWidth into width.
        ad.resourceInfo.description = XmlUtils.getAttributeValue(ad.adElement, "apiFramework");
        ad.resourceInfo.left = XmlUtils.parseIntOrZero(XmlUtils.getRequiredAttribute(ad.adElement, "width", true));
        ad.resourceInfo.top = XmlUtils.parseIntOrZero(XmlUtils.getRequiredAttribute(ad.adElement, "height", true));
        ad.resourceInfo.height = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(ad.adElement, "expandedHeight"));
        ad.resourceInfo.width = XmlUtils.parseIntOrZero(XmlUtils.getAttributeValue(ad.adElement, "expandedWidth"));

        // The slot label is passed on as resourceInfo and only the fetch branch of loadAd uses it.
        this.loadAd(resourceUrl,zoneIdUrl,resourceType,ad.resourceInfo.label);
    }

    /**
     * Loads a resource, ad and fallback URL, depending on the resource type
     *
     * @param resourceUrl   The value of the companion ad
     * @param zoneIdUrl    The value of the fallback URL
     * @param resourceType The type of request
     *
     */
    public void loadAd(String resourceUrl, String zoneIdUrl,  CompanionAd.ResourceType resourceType, String resourceInfo) {
        // acceptRequest also stores resourceUrl and zoneIdUrl; for HTML the stored resourceUrl is
        // the raw markup, not the wrapped page built below.
        if (!acceptRequest(resourceUrl,zoneIdUrl)) {
            return;
        }
        switch (resourceType) {
            case HTML_RESOURCE: {
                //handle full HTML variant
                if (preprocessHtml) {
                    String fullHTML = resourceUrl;
                    if (fullHTML != null && fullHTML.length() > 0) {
                        fullHTML = fullHTML.trim();
                        // Only an exact leading "<html>" counts as a full page; for example
                        // "<div>ad</div>" becomes a body-wrapped page whose head then receives the
                        // viewport meta tag.
                        if (!fullHTML.startsWith("<html>")) {
                            fullHTML = "<html><head></head><body style='padding:0;margin:0;text-align:center'>" + fullHTML + "</body></html>";
                        }
                    }
                    // Only the first "<head>" gets the viewport tag; a full page without a
                    // "<head>" tag is loaded without it.
                    if (fullHTML != null && fullHTML.length() > 0) {
                        fullHTML = fullHTML.replaceFirst("<head>",
                                "<head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>");
                    }

                    resourceUrl = fullHTML;
                }

                // When preprocessing leaves no markup and there is no fallback, checkUrls clears
                // the view instead of posting a load.
                if (!checkUrls(resourceUrl, zoneIdUrl)) {
                    // LOAD CONTENT
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new LoadDataTask(this, resourceUrl));
                }
                break;
            }
            default: {
                //start to fetch companion, call onFetchSucceeded
                CompanionFetchTask.fetch(resourceInfo, viewBridge,this.resourceUrl);
                break;
            }
        }
        // Posted for both branches once the request is accepted, so the listener hears
        // onCompanionViewWillLoadAd on the main thread after the load task has been queued.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoadStarted(OblenoCompanionView.this.resourceUrl);
            }
        });
    }

    /**
     * Requests no companion, which clears the view.
     */
    public void clearCompanion() {
        // Passing null for both URLs makes checkUrls clear the request and the shown views.
        requestResourceUrl((String) null);
    }

    /**
     * Requests one companion resource URL without a fallback.
     *
     * @param url The URL of the custom ad
     */
    public void requestResourceUrl(String url) {
        requestUrlPair(url, null);
    }

    /**
     * Requests one companion URL.
     *
     * @param url The URL of the fallback
     */
    public void requestUrl(String url) {
        // The URL is passed as the fallback with no resource URL, so isFallbackBanner becomes true
        // and a later failure does not fall back again.
        requestUrlPair(null, url);
    }

    /**
     * Loads the companion view with the loadUrl.
     *
     * @param resourceUrl  The URL of the custom ad
     * @param zoneIdUrl   The URL of the fallback
     */
    public void requestUrlPair(String resourceUrl, String zoneIdUrl) {
        // Drops the ad data so that reload follows the URL path for this request.
        adDataRef = null;
        // checkUrls runs first, so acceptRequest is skipped when both URLs are null; the resource
        // URL wins over the fallback, for example (null, f) loads f.
        if (!checkUrls(resourceUrl, zoneIdUrl) && acceptRequest(resourceUrl, zoneIdUrl)) {

            String url = resourceUrl;
            if (url == null) {
                url = zoneIdUrl;
            }
            // LOAD URL
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new LoadUrlTask(this, url));
        }
    }

    /**
     * Clears the request when all URLs are null, and puts the view out of context
     * unless it is initial or already out of context.
     *
     * @param urls The URLs of the companion
     * @return True if all URLs are null, otherwise false
     */
    public final boolean checkUrls(String... urls) {
        // check if there is anything to do
        for (String url : urls) {
            // Any non-null argument means there is work; with no arguments at all the method
            // clears and returns true.
            if (url != null) {
                return false;
            }
        }
        clearRequest();
        // Views are cleared and OutOfContextTask is posted only when something may be on screen,
        // which avoids repeating the out-of-context notice.
        if (!isInState(LoadState.INITIAL, LoadState.OUT_OF_CONTEXT)) {
            clearViews();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new OutOfContextTask(this));
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "outOfContext view = " + toString());
        }
        return true;
    }

    public final boolean acceptRequest(final String resourceUrl, final String zoneIdUrl) {
        // state
        this.resourceUrl = resourceUrl;
        this.fallbackUrl = zoneIdUrl;

        // check errors
        if ((resourceUrl == null || resourceUrl.isEmpty()) && !isFallbackBanner()) {
            // A missing resource URL is only logged; the request may still go ahead.
            Logger.log(LoggingBehavior.ERRORS, logTag, "companion_request", Logger.Category.CB_ADS, "bad url request");
        }

        // check state, do not start the request when inactive or in background
        if (!this.active || !OblenoSDK.isAppOnForeground()) {
            // A rejected request also clears any shown companion, so nothing stale stays visible
            // while inactive or in the background.
            clearViews();
            if (!OblenoSDK.isAppOnForeground()) {
                Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "companion view request is ignored because the app is in background");
            }
            return false;
        }
        return true;
    }

    public final boolean isInState(LoadState... states) {
        // True when the current state equals any of the given states; an empty list gives false.
        for (LoadState s : states) {
            if (this.state == s) {
                return true;
            }
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // listener

    public final void onLoadError(String error, String url) {
        // Only logs and notifies the listener; trying the fallback is left to callers.
        Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "onReceivedError error =" + error + "failingUrl = " + url);
        if (companionListener != null) {
            companionListener.onCompanionViewDidFailToDisplay(this, error, url);
        }
    }

    public final void onPageLoaded() {
        // Called from onProgressChanged on the main thread after the new view is shown; the logged
        // URL prefers the resource URL over the fallback.
        state = LoadState.LOADED;
        String url = getCompanionResourceURL();
        Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "onPageFinished with url = " + url);
        if (companionListener != null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "oblenoCompanionViewDidDisplayAd with url = " + url);
            companionListener.onCompanionViewDidDisplayAd(OblenoCompanionView.this);
        }
    }

    public final void onLoadStarted(String url) {
        // Runs from the runnable posted by loadAd, so state becomes LOADING only after the load
        // has been queued.
        state = LoadState.LOADING;
        Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "onPageStarted with url = " + url);
        if (companionListener != null) {
            companionListener.onCompanionViewWillLoadAd(OblenoCompanionView.this);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Helper

    /**
     * Loads the fallback URL.
     */
    public final void loadFallback() {
        // Both URLs must be set; because requestUrl stores a null resource URL, the fallback is
        // tried at most once per failing resource.
        if (fallbackUrl != null && resourceUrl != null) {
            requestUrl(fallbackUrl);
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "reloading Companion View with the fallback URL");
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "reload Companion View failed. No fallback URL");
        }
    }

    /**
     * Gets the companion resource URL.
     */
    public String getCompanionResourceURL() {
        // Returns the fallback URL only when no resource URL is stored, which also makes it the
        // value logged by onPageLoaded.
        return this.resourceUrl == null ? this.fallbackUrl : this.resourceUrl;
    }

    /**
     * Checks whether only a fallback URL is shown.
     *
     * @return true, if there is a fallback URL and no resource URL, otherwise false.
     */
    public boolean isFallbackBanner() {
        // An empty fallback string counts as no fallback.
        return fallbackUrl != null && !fallbackUrl.isEmpty() && resourceUrl == null;
    }

    /**
     * Gets the state.
     *
     * @return true, if the view is active, otherwise false.
     */
    public boolean isActive() {
        // Reads the volatile flag that acceptRequest checks before starting any load.
        return this.active;
    }

    /**
     * Sets the companion listener.
     */
    public void setCompanionListener(OblenoCompanionListener companionListener) {
        this.companionListener = companionListener;
    }

    /**
     * Gets the companion listener.
     */
    public OblenoCompanionListener getCompanionListener() {
        return companionListener;
    }

    /**
     * Registers the view with the SDK.
     */
    public void registerWithSdk() {
    	// Skipped in layout-editor previews, where the SDK is not running.
    	if (isInEditMode())
    		return;
        OblenoSDK.registerCompanionView(this);
    }

    /**
     * Gets the state if preprocessing HTML.
     *
     * @return True if HTML resources are preprocessed, otherwise false.
     */
    public boolean isPreprocessingHTMLResource() {
        return preprocessHtml;
    }

    /**
     * Sets the state if preprocessing HTML.
     *
     * @param value true to preprocess HTML, otherwise false.
     */
    public void setPreprocessingHTMLResource(boolean value) {
        preprocessHtml = value;
    }

    /**
     * Sets the inactive flag.
     *
     * @param value true to make the view inactive, otherwise false.
     */
    public void setInactive(boolean value) {
        // Stored inverted: setInactive(true) makes active false, which makes acceptRequest reject
        // and clear every request.
        active = !value;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // static helpers

    public static void openClickThrough(final OblenoCompanionView view, String url){
        OblenoCompanionListener oblenoCompanionListener = view.companionListener;
        // The listener can take over the click by returning true; otherwise a non-empty URL is
        // opened with ACTION_VIEW.
        if (oblenoCompanionListener == null
                || !oblenoCompanionListener.shouldOverrideCompanionClickThroughUrl(view, url)) {
            if (url != null && !url.isEmpty()) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that
                // context is not an Activity.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(LoggingBehavior.ERRORS, view.logTag, "ActivityNotFoundException! Could not start native intent with url = " + url);
                } catch (Exception exception) {
                    TextUtils2.logWithMessage(exception, new StringBuilder().append("Could not start native intent with url = ").append(url).append(" with exception: "), LoggingBehavior.ERRORS, view.logTag);
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, view.logTag, "Could not start native intent. Invalid URL!!!");
            }
        }
    }

    /**
     * With ad data and a companion ad, clicks go to a ClickTask; with ad data but no companion ad,
     * the current listener is kept; without ad data, clicks are turned off.
     */
    public static void updateClickListener(final OblenoCompanionView view){
        AdBreak ad = view.getAdData();
        if (ad != null) {
            CompanionAd companionAd = ad.getCompanionAd();
            if (companionAd != null) {
                view.setOnClickListener(new ClickTask(view, companionAd));
            }
        } else {
            view.setOnClickListener(null);
        }

    }

    /**
     * Clicks are turned off first, then the error is reported and the fallback tried, in the same
     * order as the WebView error path.
     */
    public static void handleLoadError(final OblenoCompanionView view, int errorCode){
        view.setOnClickListener(null);
        String errorDescription = "General Error";
        // Code -2 alone gets the timed-out description with the manager's refresh interval; every
        // other code is reported as "General Error".
        if (errorCode == -2) {
            errorDescription = "The request timed out! timeout= " + CompanionManager.refreshInterval + " ms. ";
        }
        view.onLoadError(errorDescription, view.resourceUrl);
        view.loadFallback();
    }

    /**
     * An impression is tracked only while the ad data is still reachable through the weak
     * reference and carries a companion ad; the tracker comes from the ad's response.
     */
    public static void trackImpression(final OblenoCompanionView view){
        AdBreak ad = view.getAdData();
        if (ad != null) {
            CompanionAd companionAd = ad.getCompanionAd();
            EventTracker tracker = ((MediaAdResponse) ad.adResponse).trackingInfo;
            if (companionAd != null) {
                tracker.trackCreativeViewFallback(new TrackingEvent("AdImpression"));
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // ad data

    private AdBreak getAdData() {
        // Null when no ad data was set, clearRequest or requestUrlPair dropped it, or it has since
        // been collected.
        return adDataRef == null ? null : adDataRef.get();
    }

}

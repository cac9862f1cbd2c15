package com.obleno.obfuscated.detector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.settings2.JavascriptSettings;
import com.obleno.obfuscated.interaction.InteractionType;
import com.obleno.obfuscated.settings.SdkSettings;

public class WebViewShakeDetector extends BaseDetector {
    public WebView webView;

    public WebViewShakeDetector(final Context context, EventAction eventAction, final String javascriptLocation) {
        super(context, eventAction);
        // A WebView must be created and used on the main thread, so construction is posted there,
        // and webView stays null until the posted task runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebViewShakeDetector.this.webView = new WebView(context);
                WebViewShakeDetector.this.webView.getSettings().setJavaScriptEnabled(true);
                WebViewShakeDetector.this.webView.loadUrl(javascriptLocation);
                WebViewShakeDetector.this.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Matching is by prefix, so anything after these URLs is accepted.
                        // Returning true stops the WebView from navigating, while any other URL
                        // loads normally.
                        if (url.startsWith("mraid://shakeDetected")) {
                            WebViewShakeDetector.this.notifyDetected();
                            return true;
                        } else if (url.startsWith("mraid://shakeError")) {
                            WebViewShakeDetector.this.sendError("Could not detect shake");
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }
                });
            }
        });
    }

    public static WebViewShakeDetector create(Context context, EventAction eventAction) {
        JavascriptSettings settings = (JavascriptSettings) SdkSettings.getInstance().findInteractiveAdsVariable(InteractionType.SHAKE).detector;
        return new WebViewShakeDetector(context, eventAction, settings.javascriptLocation);
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void cleanup() {
        // Calls the page's stopDetecting function through a javascript: URL before releasing the
        // reference.
        this.webView.loadUrl("javascript:stopDetecting()");
        this.webView = null;
    }
}

/*
 * Applies a finished companion fetch to the companion view. A non-200 code goes straight to
 * handleLoadError. A tag containing "image" treats the body as a Bitmap, shows it at once as the
 * current view and tracks an impression. Any other tag treats the body as markup loaded into a new
 * pending web view. Both success paths end by refreshing the click listener, and any Throwable is
 * reported as load error -100.
 */
package com.obleno.obfuscated.companion;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.obleno.obfuscated.interactive3.CompanionFetchTask.Response;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.Locale;

public class ResponseTask implements Runnable {
    /**
     * The fetch callback; every step reaches the view through its companionView field.
     */
    public final OblenoCompanionView.FetchCallback view;
    public final Response response;

    public ResponseTask(OblenoCompanionView.FetchCallback callback, Response response) {
        this.view = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            int responseCode = this.response.responseCode;
            String tag = this.response.tag;
            Object body = this.response.body;
            String contentEncoding = this.response.contentEncoding;
            // Any code other than 200, including other 2xx codes, counts as a failure.
            if (responseCode != 200) {
                OblenoCompanionView.handleLoadError(this.view.companionView, responseCode);
            } else {
                // Lower-casing with Locale.ROOT makes a tag such as "Image/PNG" take the image
                // path whatever the device locale.
                if (tag != null && tag.toLowerCase(Locale.ROOT).contains("image")) {
                    try {
                        this.view.companionView.detachView(this.view.companionView.pendingView);
                        // Cleared before creating the image view so that, if createImageView
                        // throws, the null check below reports the error instead of showing a
                        // stale view.
                        this.view.companionView.pendingView = null;
                        this.view.companionView.pendingView = this.view.companionView.createImageView((Bitmap)body);
                    } catch (Exception e) {
                        Logger.log(LoggingBehavior.ERRORS, this.view.companionView.logTag, "Could not display image with reason: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }

                    if (this.view.companionView.pendingView == null) {
                        OblenoCompanionView.handleLoadError(this.view.companionView, responseCode);
                        return;
                    }

                    // The new view is shown before the old current view is detached; pending then
                    // becomes current and is cleared.
                    this.view.companionView.showView(this.view.companionView.pendingView);
                    this.view.companionView.detachView(this.view.companionView.currentView);
                    this.view.companionView.currentView = this.view.companionView.pendingView;
                    this.view.companionView.pendingView = null;
                    this.view.companionView.onPageLoaded();
                    OblenoCompanionView.trackImpression(this.view.companionView);
                } else {
                    // The old pending view is detached before the body type is checked, so it is
                    // removed even when a non-String body ends in an error.
                    this.view.companionView.detachView(this.view.companionView.pendingView);
                    if (!(body instanceof String)) {
                        OblenoCompanionView.handleLoadError(this.view.companionView, responseCode);
                        return;
                    }

                    // The tag doubles as the MIME type, and resourceUrl is the base URL for
                    // relative references. Unlike the image path, this view stays pending and is
                    // not shown here.
                    this.view.companionView.pendingView = this.view.companionView.createWebView();
                    ((WebView)this.view.companionView.pendingView).loadDataWithBaseURL(this.view.companionView.resourceUrl, (String)body, tag, contentEncoding, null);
                }

                OblenoCompanionView.updateClickListener(this.view.companionView);
            }
        } catch (Throwable t) {
            TextUtils2.logThrowable(t, TextUtils2.appendThrowableName(t, TextUtils2.builderOf("Exception type: "), " with message: "), LoggingBehavior.ERRORS, this.view.companionView.logTag);
            // -100 stands in for an HTTP status to mark an exception raised locally.
            OblenoCompanionView.handleLoadError(this.view.companionView, -100);
        }

    }
}

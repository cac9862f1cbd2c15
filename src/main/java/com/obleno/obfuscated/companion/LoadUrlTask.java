/*
 * Runnable that replaces the companion view's pendingView with a new web view loading the stored
 * URL, detaching the old pending view first.
 */
package com.obleno.obfuscated.companion;

import android.webkit.WebView;

import com.obleno.sdk.companionView.OblenoCompanionView;

public class LoadUrlTask implements Runnable {
    public final String url;
    public final OblenoCompanionView view;

    public LoadUrlTask(OblenoCompanionView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        final OblenoCompanionView view = this.view;
        view.detachView(view.pendingView);
        OblenoCompanionView view1 = this.view;
        view1.pendingView = view1.createWebView();
        ((WebView)this.view.pendingView).loadUrl(this.url);
        // loadUrl only starts an asynchronous load, so onLoadStarted is reported while the page is
        // still loading.
        this.view.onLoadStarted(this.url);
    }
}

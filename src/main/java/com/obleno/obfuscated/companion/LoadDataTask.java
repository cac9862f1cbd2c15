/*
 * Runnable that puts a fresh web view in place for inline HTML. The companion view's current
 * pendingView is detached, a new web view from createWebView becomes pendingView, and the stored
 * data is loaded into it as text/html.
 */
package com.obleno.obfuscated.companion;

import android.webkit.WebView;

import com.obleno.sdk.companionView.OblenoCompanionView;

public class LoadDataTask implements Runnable {
    public final String data;
    public final OblenoCompanionView view;

    public LoadDataTask(OblenoCompanionView view, String data) {
        this.view = view;
        this.data = data;
    }

    @Override
    public void run() {
        final OblenoCompanionView view = this.view;
        view.detachView(view.pendingView);
        OblenoCompanionView view1 = view;
        view1.pendingView = view1.createWebView();
        ((WebView)this.view.pendingView).loadData(this.data, "text/html", null);
    }
}

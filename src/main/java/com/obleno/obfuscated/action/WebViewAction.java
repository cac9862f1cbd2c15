package com.obleno.obfuscated.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;
import com.obleno.obfuscated.interactive2.InteractiveAdsController;
import com.obleno.sdk.OblenoSDK;

/**
 * Action "permission": shows the page of the param "url" (the advertiser's permission page) in a web view over the
 * app; the action finishes when the user closes it.
 */
public class WebViewAction extends BaseDetector {
    public Dialog dialog;

    public WebViewAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        final Activity activity = ((InteractiveAdsController) OblenoSDK.getInteractiveAdsManager()).getActivity();
        if (activity == null) {
            throw new Exception("Could not get current Activity");
        }
        final String url = getParam("url");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                WebViewAction.this.dialog = new Dialog(activity);
                WebViewAction.this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WebViewAction.this.dialog.setContentView(webView);
                WebViewAction.this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        WebViewAction.this.finish();
                    }
                });
                WebViewAction.this.dialog.show();
                WebViewAction.this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        });
    }
}

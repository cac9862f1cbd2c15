package com.obleno.obfuscated.frame;

import android.content.Context;

import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.companionView.OblenoCompanionView;

public class CompanionAdView extends OblenoCompanionView {
    public CompanionAdView(Context context) {
        super(context, null, 0);
    }

    public void loadCompanion(String url, CompanionAd.ResourceType resourceType, String mimeType) {
        clearRequest();
        loadAd(url, null, resourceType, mimeType);
    }

    public void showFallback() {
        super.registerWithSdk();
    }

    @Override // com.obleno.sdk.companionView.OblenoCompanionView
    public void loadEmpty() {
    }

    @Override // com.obleno.sdk.companionView.OblenoCompanionView
    public void registerWithSdk() {
    }

    public void registerView() {
        OblenoSDK.registerCompanionView(this);
    }
}

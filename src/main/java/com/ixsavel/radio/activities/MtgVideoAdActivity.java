package com.ixsavel.radio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.ixsavel.radio.R;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.receivers.AdServiceReceiver;
import com.ixsavel.radio.views.VideoAdsLayout;

/**
 * Plays the preroll video ad of a station (IMA, ad tag = PREROLL_URL) before its stream starts.
 * When the ad has ended or failed it tells the AdService that the preroll closed and finishes with
 * result 0, or 1 when no preroll could be shown, so that a takeover ad follows at once.
 */
public class MtgVideoAdActivity extends Activity implements AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    private static final String TAG = MtgVideoAdActivity.class.getSimpleName();

    private static final int RESULT_PREROLL_SHOWN = 0;
    private static final int RESULT_NO_PREROLL = 1;

    private AnalyticsManager analyticsManager;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private boolean mClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        analyticsManager = AnalyticsManager.getInstance(this);

        Intent intent = getIntent();
        String prerollUrl = intent.getStringExtra("PREROLL_URL");
        Log.d(TAG, "Preroll for channel " + intent.getLongExtra("CHANNEL_ID", -1) + " "
                + intent.getStringExtra("CHANNEL_NAME") + ": " + prerollUrl);

        VideoAdsLayout videoAdsLayout = findViewById(R.id.video_ads_layout);
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        AdDisplayContainer adDisplayContainer =
                ImaSdkFactory.createAdDisplayContainer(videoAdsLayout.getUiContainer(), videoAdsLayout);
        mAdsLoader = sdkFactory.createAdsLoader(this, sdkFactory.createImaSdkSettings(), adDisplayContainer);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(prerollUrl);
        mAdsLoader.requestAds(request);
        analyticsManager.sendAdRequestEvent();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d(TAG, "Ad event: " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                mAdsManager.start();
                break;
            case STARTED:
                analyticsManager.sendAdPlayEvent();
                break;
            case COMPLETED:
                analyticsManager.sendAdCompleteEvent();
                break;
            case CONTENT_RESUME_REQUESTED:
            case ALL_ADS_COMPLETED:
                closeAd(RESULT_PREROLL_SHOWN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e(TAG, "Ad error: " + adErrorEvent.getError().getMessage());
        closeAd(RESULT_NO_PREROLL);
    }

    @Override
    public void onBackPressed() {
        closeAd(RESULT_PREROLL_SHOWN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdsManager != null) {
            mAdsManager.resume();
        }
    }

    @Override
    protected void onPause() {
        if (mAdsManager != null) {
            mAdsManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
        }
        mAdsLoader.release();
        super.onDestroy();
    }

    private void closeAd(int result) {
        if (mClosing) {
            return;
        }
        mClosing = true;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AdServiceReceiver.PREROLL_CLOSED));
        setResult(result);
        finish();
    }
}

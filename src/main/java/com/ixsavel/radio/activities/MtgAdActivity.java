/*
 * Shows a single Ad Manager fluid ad full-screen over the app and closes itself once the ad flow
 * ends. onCreate reads the ad unit and station id from the launching intent and builds the ad
 * view. It wires the listener callbacks to analytics events and view changes, adds the view to the
 * ad container and starts the load. The header with the close button appears only after the ad
 * loads. A load failure, closing the ad, leaving the app or tapping close each finish the
 * activity. The lifecycle overrides forward resume, pause and destroy to the ad view.
 */
package com.ixsavel.radio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.ixsavel.radio.R;
import com.ixsavel.radio.analytics.AnalyticsManager;

public class MtgAdActivity extends Activity{

    @BindView(R.id.btn_close_ad) ImageView mCloseButton;
    @BindView(R.id.header_view) RelativeLayout mHeaderView;
    @BindView(R.id.loading_container) RelativeLayout mLoadingLayout;
    private AnalyticsManager analyticsManager;
    private PublisherAdView mPublisherAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        ConstraintLayout adLayout = (ConstraintLayout) View.inflate(MtgAdActivity.this, R.layout.ad_layout, null);
        setContentView(adLayout);
        // Binding must follow setContentView, because the bound header, loading and close views
        // are looked up in the inflated ad layout, and the listener below uses them.
        ButterKnife.bind(this);
        // Portrait is requested on every API level except 26, where the screen keeps its default
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        analyticsManager = AnalyticsManager.getInstance(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_container);
        mPublisherAdView = new PublisherAdView(this);
        mPublisherAdView.setAdSizes(AdSize.FLUID);
        mPublisherAdView.setAdUnitId(intent.getStringExtra("AD_SID"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        mPublisherAdView.setLayoutParams(params);
        Bundle extras = new Bundle();
        // The station id from the intent is passed to the ad network as the "channel_id" extra on
        // the request.
        extras.putString("channel_id", intent.getStringExtra("NEW_STATION_ID"));
        final PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(extras)).build();
        mPublisherAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // A loaded ad counts as the completion event; until this point the user sees only
                // the loading layout and has no close button.
                analyticsManager.sendAdCompleteEvent();
                mHeaderView.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }

            @Override
            public void onAdOpened() {
                analyticsManager.sendAdPlayEvent();
            }

            @Override
            public void onAdImpression() {
                analyticsManager.sendAdImpressionEvent();
            }

            @Override
            public void onAdLeftApplication() {
                finish();
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        frameLayout.addView(mPublisherAdView, params2);
        mPublisherAdView.loadAd(adRequest);
        // The request event is logged as soon as loading starts, not when it finishes.
        analyticsManager.sendAdRequestEvent();
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mPublisherAdView.resume();
    }

    @Override
    public void onPause() {
        // The ad view is paused before the superclass call here and destroyed before it in
        // onDestroy, while in onResume it is resumed after the superclass call.
        mPublisherAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mPublisherAdView.destroy();
        super.onDestroy();
    }
}

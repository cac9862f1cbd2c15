package com.obleno.sdk.companionView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obleno.SdkTestSupport;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A companion view in the app's layout during ad breaks: the VAST companion of a client-side ad, the ad server's
 * afr.php banner of a server-side break's companion zone, and the fallback zone. Robolectric has no browser engine:
 * where a banner page is loaded into a WebView, the test checks the URL given to it and plays the engine's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class OblenoCompanionViewTest extends SdkTestSupport {

    private Activity activity;
    private OblenoCompanionView view;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private boolean takeClicks;

    @Before
    public void showCompanionView() throws Exception {
        initialiseWithProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new OblenoCompanionView(activity);
        activity.setContentView(view);
        view.setCompanionListener(new OblenoCompanionListener() {
            public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {
                calls.add("display");
            }

            public void onCompanionViewDidFailToDisplay(OblenoCompanionView companionView, String errorCode, String errorMessage) {
                calls.add("fail " + errorCode);
            }

            public boolean shouldOverrideCompanionClickThroughUrl(OblenoCompanionView companionView, String companionUrl) {
                calls.add("click " + companionUrl);
                return takeClicks;
            }

            public void onCompanionViewOutOfContext(OblenoCompanionView companionView) {
                calls.add("outOfContext");
            }

            public void onCompanionViewWillLoadAd(OblenoCompanionView companionView) {
                calls.add("willLoad");
            }
        });
    }

    private WebView webView() {
        return view.getChildCount() > 0 && view.getChildAt(view.getChildCount() - 1) instanceof WebView
                ? (WebView) view.getChildAt(view.getChildCount() - 1) : null;
    }

    @Test
    public void vastCompanionShowsDuringTheAdBreakTracksItsViewOpensItsClickThroughThenHides() throws Exception {
        AdRequestParameters parameters = new AdRequestParameters();
        parameters.zoneId = "12";
        parameters.maxAds = 1;
        AdResponse ad = requestAds(parameters).responses.get(0);

        OblenoSDK.onStartPlayingAd(ad);
        assertTrue(calls.toString(), await(5000, () -> calls.contains("display")));
        assertTrue(view.getChildAt(0) instanceof ImageView);
        assertEquals(1, requests("/vast/img/cover.png").size());
        assertTrue(await(2000, () -> requests("/vast/track/companionView").size() == 1));

        view.performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.example.com/spring-sale"), browser.getData());

        // the 4 s ad ends, the companion stays 2.5 s more
        assertTrue(await(8000, () -> calls.contains("outOfContext")));
        assertEquals(0, view.getChildCount());
        OblenoSDK.onPauseOrOnStopPlayingAd();
    }

    @Test
    public void serverSideBreakLoadsTheBannerOfItsZoneThenTheFallbackZoneWithAlwaysDisplayAds() throws Exception {
        OblenoSDK.setCompanionViewRequestParameters(CompanionViewRequestParameters.createRequestParameters("", "302", true, 0));
        takeClicks = true;
        OblenoSDK.onPlay(OblenoSDK.decorateURL("http://127.0.0.1:18081/ais/station.mp3"));
        assertTrue(await(8000, () -> webView() != null));
        Uri fallback = Uri.parse(shadowOf(webView()).getLastLoadedUrl());
        assertEquals("ads.obleno.com", fallback.getHost());
        assertEquals("/www/delivery/afr.php", fallback.getPath());
        assertEquals("302", fallback.getQueryParameter("aw_0_1st.zoneid"));
        assertNull(fallback.getQueryParameter("aw_0_1st.context"));

        // an ad break announced in the stream's metadata, with companion zone 301
        String adwData = android.util.Base64.encodeToString(("{\"id\":\"b1\",\"duration\":2000,\"context\":\"ais-ctx-1\","
                + "\"companionZoneId\":\"301\",\"companionBanner\":true}").getBytes(), android.util.Base64.NO_WRAP);
        OblenoSDK.onMetadata(new com.obleno.sdk.MetadataItem("StreamTitle", "Advertisement&adwData=" + adwData, 0));
        assertTrue(await(2000, () -> webView() != null && shadowOf(webView()).getLastLoadedUrl().contains("zoneid=301")));
        WebView banner = webView();
        Uri afr = Uri.parse(shadowOf(banner).getLastLoadedUrl());
        assertEquals("ais-ctx-1", afr.getQueryParameter("aw_0_1st.context"));
        assertEquals("6.11.12", afr.getQueryParameter("aw_0_1st.version"));

        // the engine loads the page; the listener takes the tap on its link
        HttpURLConnection page = (HttpURLConnection) new URL(afr.toString()).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
        shadowOf(banner).getWebChromeClient().onProgressChanged(banner, 100);
        assertTrue(calls.toString(), await(1000, () -> calls.contains("display")));
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link));
        assertTrue(calls.contains("click " + link));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        OblenoSDK.onStop();
    }
}

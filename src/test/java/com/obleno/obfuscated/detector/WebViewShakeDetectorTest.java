package com.obleno.obfuscated.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.sdk.OblenoAdEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shake detector in a web view, as the zero-config names it: it loads the detection page and reports what the
 * page reports by navigating to mraid://shakeDetected or mraid://shakeError.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewShakeDetectorTest extends InteractiveAdsTestSupport {

    @BeforeClass
    public static void serveJavascriptDetection() throws Exception {
        serveZeroConfig("javascript");
    }

    @Test
    public void detectorReportsWhatItsPageReports() throws Exception {
        startAdBreak(21, 30000);
        WebView page = loadedPage();
        assertEquals("http://127.0.0.1:18081/interactive/shake.html", shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://shakeDetected"));
        assertTrue(await(3000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        assertTrue(await(3000, () -> tracked("detected").size() == 1));
        assertEquals("javascript:stopDetecting()", shadowOf(page).getLastLoadedUrl());

        // the next ad: the page cannot detect
        adEvents.clear();
        startAdBreak(21, 30000);
        page = loadedPage();
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://shakeError"));
        assertTrue(await(3000, () -> tracked("error").size() == 1));
        assertTrue(controller().detectors.isEmpty());
        assertEquals("javascript:stopDetecting()", shadowOf(page).getLastLoadedUrl());
        assertFalse(adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED));
    }

    private WebView loadedPage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((WebViewShakeDetector) controller().detectors.get(0)).webView;
    }
}

package com.obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obleno.SdkTestSupport;
import com.obleno.sdk.OblenoAdEvent.AdEventType;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.player.OblenoMediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracking of a client-side ad (spring-sale, 4 s) that the SDK's player plays: the VAST trackers reach the stand-in
 * ad server and the app's ad-event listener gets the matching events.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest extends SdkTestSupport {

    private final List<AdEventType> events = Collections.synchronizedList(new ArrayList<AdEventType>());
    private final Map<AdEventType, Long> times = new ConcurrentHashMap<>();
    private final OblenoAdEvent.AdEventListener listener = new OblenoAdEvent.AdEventListener() {
        @Override
        public void onAdEvent(OblenoAdEvent event) {
            events.add(event.getType());
            times.put(event.getType(), SystemClock.uptimeMillis());
        }
    };
    private OblenoMediaPlayer player;
    private AdResponse ad;

    @Before
    public void requestAnAd() throws Exception {
        initialiseWithProxy();
        OblenoSDK.setAdEventListener(listener);
        AdRequestParameters parameters = new AdRequestParameters();
        parameters.zoneId = "12";
        parameters.maxAds = 1;
        ad = requestAds(parameters).responses.get(0);
        player = OblenoSDK.newOblenoMediaPlayer();
    }

    @After
    public void releasePlayer() {
        player.release();
    }

    @Test
    public void playingFiresImpressionStartQuartilesAndCompleteOnceAtTheirTimes() throws Exception {
        player.playAdResponse(ad);
        assertTrue(events.toString(), await(15000, () -> events.contains(AdEventType.COMPLETED)));
        runFor(1000);

        for (String tracker : new String[]{"impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            assertEquals(tracker, 1, requestCount("/vast/track/" + tracker, "ad", "spring-sale"));
        }
        List<AdEventType> adEvents = new ArrayList<>(events);
        adEvents.retainAll(Arrays.asList(AdEventType.IMPRESSION, AdEventType.STARTED, AdEventType.FIRST_QUARTILE,
                AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE, AdEventType.COMPLETED));
        assertEquals(Arrays.asList(AdEventType.IMPRESSION, AdEventType.STARTED, AdEventType.FIRST_QUARTILE,
                AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE, AdEventType.COMPLETED), adEvents);
        long start = times.get(AdEventType.STARTED);
        assertEquals(1000, times.get(AdEventType.FIRST_QUARTILE) - start, 100);
        assertEquals(2000, times.get(AdEventType.MIDPOINT) - start, 100);
        assertEquals(3000, times.get(AdEventType.THIRD_QUARTILE) - start, 100);
        assertEquals(3500, times.get(AdEventType.COMPLETED) - start, 100);
    }

    @Test
    public void clickOnThePlayerFiresClickTrackingAndReportsClicked() throws Exception {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        player.setView(container, false, false);
        player.playAdResponse(ad);
        assertTrue(await(10000, () -> events.contains(AdEventType.STARTED)));

        ((PlayerView) container.getChildAt(0)).getVideoSurfaceView().performClick();

        assertTrue(await(5000, () -> events.contains(AdEventType.CLICKED)
                && requestCount("/vast/track/click", "ad", "spring-sale") == 1));
    }

    @Test
    public void pauseAndResumeMoveTheQuartileTimes() throws Exception {
        player.playAdResponse(ad);
        assertTrue(await(10000, () -> events.contains(AdEventType.FIRST_QUARTILE)));
        player.pause();
        runFor(2000);
        assertFalse(events.contains(AdEventType.MIDPOINT));
        assertTrue(events.contains(AdEventType.PAUSED));

        player.resume();
        assertTrue(await(5000, () -> events.contains(AdEventType.MIDPOINT)));
        assertTrue(events.contains(AdEventType.RESUMED));
        long start = times.get(AdEventType.STARTED);
        long paused = times.get(AdEventType.RESUMED) - times.get(AdEventType.PAUSED);
        assertEquals(2000 + paused, times.get(AdEventType.MIDPOINT) - start, 250);
        assertTrue(await(2000, () -> requestCount("/vast/track/midpoint", "ad", "spring-sale") == 1));
    }
}

package com.obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.obleno.SdkTestSupport;
import com.obleno.obfuscated.settings.SdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK as the app's MtgRadioApplication initialises it against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class OblenoSDKTest extends SdkTestSupport {

    @Test
    public void initialiseFetchesAndAppliesZeroConfigThenConfigures() throws Exception {
        assertTrue(OblenoSDK.isInitialized());
        // configure() logs "Init called", then the zero-config callback reports success
        // values of stubs/data/zc/com.ixsavel.radio.xml, not the defaults (an earlier test may have left others)
        assertTrue(await(5000, () -> SdkSettings.getInstance().maxWrapperRedirects == 5));
        assertTrue(await(5000, () -> logged("Do dance, here's our zero config!")));
        assertTrue(logged("Init called"));
        assertEquals("/sdk/com.ixsavel.radio.xml", adServer.getRequests("/sdk/").get(0).path);
        assertEquals(2, SdkSettings.getInstance().gpsDecimalNumbers);
    }

    @Test
    public void decorateURLAddsParametersAndKeepsTheQuery() {
        String url = OblenoSDK.decorateURL("http://127.0.0.1:18080/audio/stream.mp3?station=7");

        assertTrue(url, url.startsWith("http://127.0.0.1:18080/audio/stream.mp3?"));
        assertTrue(url, url.contains("station=7"));
        assertTrue(url, url.contains("aw_0_1st.version=6.11.12"));
        assertTrue(url, url.contains("aw_0_1st.ts="));
        assertTrue(url, url.contains("aw_0_req.bundleId=com.ixsavel.radio"));
        assertTrue(url, url.contains("aw_0_1st.suppstatus="));
    }

    @Test
    public void adEventsReachTheListenerOnTheMainThread() throws Exception {
        final List<OblenoAdEvent> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        OblenoAdEvent.AdEventListener listener = new OblenoAdEvent.AdEventListener() {
            @Override
            public void onAdEvent(OblenoAdEvent event) {
                events.add(event);
                threads.add(Thread.currentThread());
            }
        };
        OblenoSDK.setAdEventListener(listener);

        // an ad break announced in the stream's metadata, delivered from a player thread
        String adwData = Base64.encodeToString("{\"id\":\"ad-1\",\"duration\":15000,\"context\":\"ctx-1\"}".getBytes(), Base64.NO_WRAP);
        Thread player = new Thread(() -> OblenoSDK.onMetadata(new MetadataItem("StreamTitle", "Artist - Song&adwData=" + adwData, 0)));
        player.start();
        player.join();

        assertTrue(await(2000, () -> events.size() == 1));
        assertEquals(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, events.get(0).getType());
        assertEquals("ad-1", events.get(0).getAdData().getAdID());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}

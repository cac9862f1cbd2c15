package com.obleno.obfuscated.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obleno.SdkTestSupport;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.sdk.MetricsRequestParameters;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;

/**
 * The metrics ping of a playing stream, switched on by the stand-in's zero-config (sdk-metrics-enabled, sdk-metrics-url).
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsPingTest extends SdkTestSupport {

    @Test
    public void pingFollowsTheOneRedirectThenKeepsItsListeningSessionEveryInterval() throws Exception {
        OblenoSDKConfig config = new OblenoSDKConfig();
        config.metricsPingInterval = 1;
        OblenoSDK.initialize((Application) RuntimeEnvironment.getApplication(), OblenoSDKServer.createHTTPServer("127.0.0.1:18081"), config);
        assertTrue(await(5000, () -> SdkSettings.getInstance().metricsEnabled));
        OblenoSDK.setMetricsRequestParameters(MetricsRequestParameters.createRequestParameters(
                MetricsRequestParameters.ContentType.SIMULCAST, MetricsRequestParameters.DownloadType.STREAMING_OR_PROGRESSIVE_STREAMING));

        OblenoSDK.onPlay(OblenoSDK.decorateURL("http://127.0.0.1:18081/ais/station.mp3?station=7"));
        assertTrue(await(10000, () -> requests("/metrics/").size() >= 4));
        OblenoSDK.onStop();
        runFor(1000);

        List<StandInServer.Request> pings = requests("/metrics/");
        StandInServer.Request first = pings.get(0);
        assertEquals("7", first.param("station"));
        assertEquals("6.11.12", first.param("aw_0_1st.version"));
        assertEquals("2", first.param("aw_0_1st.contenttype"));
        assertEquals("2", first.param("aw_0_1st.downloadtype"));
        assertNull(first.param("listeningSessionID"));
        String sessionId = pings.get(1).param("listeningSessionID");
        assertNotNull(sessionId);
        for (StandInServer.Request ping : pings.subList(1, pings.size())) {
            assertEquals(first.query + "&listeningSessionID=" + sessionId, ping.query);
        }

        runFor(2500);
        assertEquals(pings.size(), requests("/metrics/").size());
    }
}

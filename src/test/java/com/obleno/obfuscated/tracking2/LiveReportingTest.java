package com.obleno.obfuscated.tracking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obleno.SdkTestSupport;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * Live reporting of a stream with server-side inserted ads: the trackers of the live-reporting VAST that the
 * stand-in's /metadata sends fire when the player reaches the ad's position and its quartiles.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveReportingTest extends SdkTestSupport {

    private static List<String> fired() {
        List<String> events = new ArrayList<>();
        for (StandInServer.Request request : requests("/ais/track/")) {
            events.add(request.path.substring("/ais/track/".length()));
        }
        return events;
    }

    @Test
    public void trackersFireWhenThePlayerReachesTheAdPositionAndItsQuartiles() throws Exception {
        final long[] position = {0};
        OblenoPlaybackSessionConfiguration configuration = new OblenoPlaybackSessionConfiguration();
        configuration.player = () -> position[0];
        configuration.enableLiveReporting = true;
        String url = OblenoSDK.decorateURL("http://127.0.0.1:18081/ais/station.mp3", configuration);
        assertTrue(url, url.contains("repokey="));
        HttpURLConnection stream = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, stream.getResponseCode());
        stream.getInputStream().close();
        OblenoSDK.onPlay(url);

        // the ad (stubs/data/ais/station-live.xml) is at 00:00:01 for 2 s
        assertTrue(await(5000, () -> requests("/metadata").size() > 0));
        assertEquals("true", requests("/metadata").get(0).param("liveReporting"));
        runFor(1500);
        assertTrue(fired().isEmpty());

        position[0] = 1100;
        assertTrue(await(3000, () -> fired().size() == 2));
        assertTrue(fired().containsAll(List.of("impression", "start")));
        position[0] = 2100;
        assertTrue(await(3000, () -> fired().size() == 4));
        assertTrue(fired().containsAll(List.of("firstQuartile", "midpoint")));
        position[0] = 3100;
        assertTrue(await(3000, () -> fired().size() == 6));
        assertTrue(fired().containsAll(List.of("thirdQuartile", "complete")));
        assertEquals("live-ad-1", requests("/ais/track/complete").get(0).param("ad"));
        OblenoSDK.onStop();
    }
}

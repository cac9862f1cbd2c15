package com.obleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.obleno.SdkTestSupport;
import com.obleno.sdk.player.OblenoMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/**
 * A stream with server-side inserted ads (AIS, stubs/data/ais/streams.json: metadata at 500, 1500, 4000 and 12000 ms
 * of the stream, whose audio lasts 5 s; the second one is a 2 s ad break) as an app plays it: with its own player,
 * which opens the decorated stream URL and calls OblenoSDK.onPlay / onStop, or with the SDK's player, which does that
 * by itself. Metadata and ad breaks come from the stand-in's /metadata long-poll.
 */
@RunWith(RobolectricTestRunner.class)
public class AisSessionTest extends SdkTestSupport {

    private final long[] position = {0};
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<MetadataItem> metadata = new ArrayList<>();
    private final List<Map<String, String>> details = new ArrayList<>();

    private final MetadataConnectionListener listener = new MetadataConnectionListener() {
        @Override
        public void onMetadata(List<MetadataItem> items) {
            for (MetadataItem item : items) {
                metadata.add(item);
                calls.add(item.value + " at " + item.position);
            }
        }

        @Override
        public void onReceivedDetailsInfo(Map<String, String> info) {
            details.add(info);
        }
    };

    private final List<OblenoAdEvent> events = new CopyOnWriteArrayList<>();
    private final List<Long> times = new CopyOnWriteArrayList<>();
    // the SDK holds its listeners weakly
    private final OblenoAdEvent.AdEventListener adListener = event -> {
        events.add(event);
        times.add(SystemClock.uptimeMillis());
        calls.add(event.getType().toString());
    };

    @After
    public void stopSession() {
        OblenoSDK.onStop();
    }

    /** Decorates the stream URL with a session configuration, opens the stream as a player does, then onPlay. */
    private void play() throws Exception {
        OblenoPlaybackSessionConfiguration configuration = new OblenoPlaybackSessionConfiguration();
        configuration.player = () -> position[0];
        configuration.listener = listener;
        String url = OblenoSDK.decorateURL("http://127.0.0.1:18081/ais/station.mp3", configuration);
        HttpURLConnection stream = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, stream.getResponseCode());
        stream.getInputStream().close();
        OblenoSDK.onPlay(url);
    }

    @Test
    public void metadataReachesTheListenerAtItsStreamPositionUntilOnStop() throws Exception {
        play();

        assertTrue(await(5000, () -> details.size() == 1));
        assertEquals("Stand-in FM", details.get(0).get("station"));
        assertEquals("Pop", details.get(0).get("genre"));
        runFor(1000);
        assertTrue(metadata.isEmpty());

        position[0] = 600;
        assertTrue(await(2000, () -> metadata.size() == 1));
        assertEquals("StreamTitle='Stand-in Artist - First Song';", metadata.get(0).value);
        assertEquals(500, metadata.get(0).position);

        OblenoSDK.onStop();
        runFor(1500);
        int polls = requests("/metadata").size();
        position[0] = 5000;
        runFor(2500);
        assertEquals(polls, requests("/metadata").size());
        assertEquals(1, metadata.size());
        assertEquals(1, details.size());
    }

    @Test
    public void adwDataInTheMetadataStartsAnAdBreakThatEndsAfterItsDuration() throws Exception {
        OblenoSDK.setAdEventListener(adListener);
        play();
        position[0] = 1600;

        assertTrue(await(5000, () -> events.size() == 1));
        assertEquals(OblenoAdEvent.AdEventType.AD_BREAK_STARTED, events.get(0).getType());
        AdData adData = events.get(0).getAdData();
        assertEquals("ais-break-1", adData.getAdID());
        assertEquals(2000, adData.getDurationMilliseconds());
        assertEquals("ais-ctx-1", adData.getOblenoContext());
        assertEquals("301", adData.getCompanionZoneId());
        assertEquals(AdData.AdDeliveryType.SERVER_SIDE, adData.getAdType());
        // the listener gets the item without its ad data
        assertEquals("StreamTitle='Advertisement';", metadata.get(metadata.size() - 1).value);

        assertTrue(await(5000, () -> events.size() == 2));
        assertEquals(OblenoAdEvent.AdEventType.AD_BREAK_ENDED, events.get(1).getType());
        assertEquals(2000, times.get(1) - times.get(0), 100);
    }

    @Test
    public void adBreakEndsAfterItsRemainingDurationAtANewPlaybackSpeed() throws Exception {
        OblenoSDK.setAdEventListener(adListener);
        play();
        position[0] = 1600;
        assertTrue(await(5000, () -> events.size() == 1));

        // 1 s of the 2 s break played, the rest at double speed
        runFor(1000);
        OblenoSDK.setPlaybackSpeed(2f);
        assertTrue(await(3000, () -> events.size() == 2));
        assertEquals(OblenoAdEvent.AdEventType.AD_BREAK_ENDED, events.get(1).getType());
        assertEquals(1500, times.get(1) - times.get(0), 150);
    }

    @Test
    public void unansweredLongPollsKeepThePollerGoingForLaterMetadata() throws Exception {
        position[0] = 20000;
        play();
        long opened = System.currentTimeMillis();

        // the stand-in sends the item at 12 s from 11 s into the session, after a run of 304 answers
        assertTrue(await(16000, () -> metadata.size() == 4));
        assertEquals("StreamTitle='Stand-in Artist - Third Song';", metadata.get(3).value);
        assertTrue(System.currentTimeMillis() - opened < 13000);
        assertTrue(requests("/metadata").size() >= 8);
    }

    @Test
    public void sdkPlayerPlaysTheAisStreamAndFeedsTheSessionByItself() throws Exception {
        OblenoSDK.setAdEventListener(adListener);
        OblenoPlaybackSessionConfiguration configuration = new OblenoPlaybackSessionConfiguration();
        configuration.listener = listener;
        OblenoMediaPlayer player = OblenoSDK.newOblenoMediaPlayer();
        player.playAISURL("http://127.0.0.1:18081/ais/station.mp3", configuration);

        // onPlay when it starts, the metadata timed to its position, onStop when the stream ends
        assertTrue(calls.toString(), await(15000, () -> player.getPlaybackState() == OblenoMediaPlayer.PlayerState.ENDED));
        assertEquals(Arrays.asList("StreamTitle='Stand-in Artist - First Song'; at 500", "StreamTitle='Advertisement'; at 1500",
                "AD_BREAK_STARTED", "AD_BREAK_ENDED", "StreamTitle='Stand-in Artist - Second Song'; at 4000"), calls);
        StandInServer.Request stream = requests("/ais/station.mp3").get(0);
        assertEquals("6.11.12", stream.param("aw_0_1st.version"));
        assertEquals("6.11.12", stream.headers.get("x-obleno-player"));
        runFor(1500);
        int polls = requests("/metadata").size();
        runFor(2500);
        assertEquals(polls, requests("/metadata").size());
        player.release();
    }
}

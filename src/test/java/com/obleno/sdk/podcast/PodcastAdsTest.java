package com.obleno.sdk.podcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.obleno.SdkTestSupport;
import com.obleno.obfuscated.podcast.PodcastAdTracker;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoAdEvent.AdEventType;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.companionView.OblenoCompanionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import server.StandInServer;

/**
 * Podcast ads as an app plays a podcast (the SDK initialised by the app against the stand-in ad server): the podcast
 * URL is decorated through the PodcastManager, or downloaded with PodcastDownloadTask, and played with its position
 * reported in milliseconds as the SDK player reports it. The stand-in's VAST (podcast/podcasts.json) puts a 4 s ad
 * with all five tracking events and a companion at 2 s, and a 4 s ad without quartile events at 12 s.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastAdsTest extends SdkTestSupport {

    private static final String PODCAST = "http://127.0.0.1:18081/podcast/episode.mp3";

    private final List<AdEventType> events = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    private final List<String> adIds = new ArrayList<>();
    private boolean offMainThread;
    private final OblenoAdEvent.AdEventListener listener = new OblenoAdEvent.AdEventListener() {
        @Override
        public void onAdEvent(OblenoAdEvent event) {
            events.add(event.getType());
            times.add(SystemClock.uptimeMillis());
            adIds.add(event.getAdData().getAdID());
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        }
    };
    private PodcastManager podcasts;

    @Before
    public void listen() {
        OblenoSDK.setAdEventListener(listener);
        podcasts = OblenoSDK.getPodcastManager();
    }

    /** Decorates the podcast URL and returns what the listener got: the location, or "error: " and the message. */
    private String decorate(String url) throws Exception {
        final String[] answer = new String[1];
        final boolean[] onMain = new boolean[1];
        podcasts.decoratePodcastURL(url, new PodcastUrlListener() {
            @Override
            public void onError(String error) {
                answer[0] = "error: " + error;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onResult(String location) {
                answer[0] = location;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        assertTrue(await(5000, () -> answer[0] != null));
        assertTrue(onMain[0]);
        return answer[0];
    }

    /** The tracker events that the stand-in got for the ad, in the order they came. */
    private List<String> trackers(String adId) {
        List<String> found = new ArrayList<>();
        for (StandInServer.Request request : requests("/podcast/track/")) {
            if (adId.equals(request.param("ad"))) {
                found.add(request.path.substring("/podcast/track/".length()));
            }
        }
        return found;
    }

    @Test
    public void aStreamedPodcastTracksItsAdsAtTheirVastPositions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OblenoCompanionView companion = new OblenoCompanionView(activity);
        activity.setContentView(companion);

        String location = decorate(PODCAST);
        assertTrue(location, location.startsWith("http://127.0.0.1:18081/podcast/audio/episode.mp3?listeningSessionID="));
        String session = Uri.parse(location).getQueryParameter("listeningSessionID");
        assertEquals("6.11.12", requests("/podcast/episode.mp3").get(0).param("aw_0_1st.version"));

        long start = SystemClock.uptimeMillis();
        podcasts.onStartPlayingPodcast(location);
        assertTrue(await(15000, () -> events.size() >= 8));
        assertEquals(session, requests("/metadata").get(0).param("listeningSessionID"));
        assertEquals(List.of(AdEventType.AD_BREAK_STARTED, AdEventType.IMPRESSION, AdEventType.STARTED,
                AdEventType.FIRST_QUARTILE, AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE, AdEventType.COMPLETED,
                AdEventType.AD_BREAK_ENDED), events);
        assertEquals("pod-ad-1", adIds.get(0));
        // the ad sits at 00:00:02 for 00:00:04: started 2 s into the podcast, a quartile each second
        assertEquals(2000, times.get(2) - start, 400);
        assertEquals(1000, times.get(3) - times.get(2), 300);
        assertEquals(4000, times.get(6) - times.get(2), 300);
        assertFalse(offMainThread);
        assertEquals("http://127.0.0.1:18081/podcast/img/cover.png", companion.getCompanionResourceURL());
        assertEquals(1, requests("/podcast/img/cover.png").size());
        List<String> tracked = List.of("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete");
        assertTrue(await(3000, () -> trackers("pod-ad-1").containsAll(tracked)));
        assertEquals(new HashSet<>(trackers("pod-ad-1")).size(), trackers("pod-ad-1").size());
        assertEquals(session, requests("/podcast/track/complete").get(0).param("session"));

        // a seek into the second ad (past its first quartile) starts it there: impression, no start tracker; its VAST
        // has no firstQuartile or thirdQuartile events, so the midpoint and complete are tracked, the third quartile
        // only dispatched
        events.clear();
        times.clear();
        adIds.clear();
        podcasts.onPodcastPositionChange(13500);
        assertTrue(await(10000, () -> events.size() >= 7));
        assertEquals(List.of(AdEventType.AD_BREAK_STARTED, AdEventType.IMPRESSION, AdEventType.STARTED,
                AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE, AdEventType.COMPLETED, AdEventType.AD_BREAK_ENDED), events);
        assertEquals("pod-ad-2", adIds.get(0));
        assertEquals(2500, times.get(5) - times.get(0), 300);
        assertTrue(await(3000, () -> trackers("pod-ad-2").size() == 3));
        assertTrue(trackers("pod-ad-2").containsAll(List.of("impression", "midpoint", "complete")));
        podcasts.onStopPlayingPodcast();
    }

    @Test
    public void aPodcastServerThatDoesNotRedirectGivesAnError() throws Exception {
        assertEquals("error: ResponseCode: 404", decorate("http://127.0.0.1:18081/podcast/unknown.mp3"));
    }

    @Test
    public void aDownloadedPodcastTracksItsAdsFromTheSavedVast() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "episode.mp3").getPath();
        final String[] result = {"pending"};
        final long[] progress = new long[2];
        PodcastDownloadTask task = new PodcastDownloadTask(path);
        task.setCallback(new PodcastDownloadTask.Callback() {
            @Override
            public void onProgressUpdate(long currentOffset, long fileSize) {
                progress[0] = currentOffset;
                progress[1] = fileSize;
            }

            @Override
            public void onPostExecute(String error) {
                result[0] = error;
            }
        });
        task.execute(PODCAST);
        assertTrue(await(10000, () -> !"pending".equals(result[0])));
        assertNull(result[0]);

        byte[] audio = Files.readAllBytes(new File("stubs/data/audio/episode.mp3").toPath());
        assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));
        assertEquals(audio.length, progress[0]);
        assertEquals(audio.length, progress[1]);
        // the VAST was asked for the download's listening session (its cookie) and saved beside the podcast
        String session = requests("/podcast/audio/episode.mp3").get(0).param("listeningSessionID");
        assertEquals("AISSessionId=" + session, requests("/metadata").get(0).headers.get("cookie"));
        File vast = new File(PodcastAdTracker.getCachedFilePath(path));
        assertTrue(new String(Files.readAllBytes(vast.toPath()), "UTF-8").contains("session=" + session));

        // the player opens the file paused, and plays it from 4.5 s once the tracker has read the saved VAST
        podcasts.onStartPlayingPodcast("file://" + path);
        podcasts.onPausePlayingPodcast(0);
        assertTrue(await(5000, () -> ((PodcastAdTracker) podcasts).vastLoader == null));
        podcasts.onResumePlayingPodcast(4500);
        assertTrue(await(10000, () -> events.size() >= 6));
        assertEquals(List.of(AdEventType.AD_BREAK_STARTED, AdEventType.IMPRESSION, AdEventType.STARTED,
                AdEventType.THIRD_QUARTILE, AdEventType.COMPLETED, AdEventType.AD_BREAK_ENDED), events);
        assertTrue(await(3000, () -> trackers("pod-ad-1").size() == 3));
        assertTrue(trackers("pod-ad-1").containsAll(List.of("impression", "thirdQuartile", "complete")));
        assertEquals(1, requests("/metadata").size());
        podcasts.onStopPlayingPodcast();

        podcasts.removePodcast(path);
        assertFalse(new File(path).exists());
        assertFalse(vast.exists());
    }
}

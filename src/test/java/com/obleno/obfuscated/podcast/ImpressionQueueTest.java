package com.obleno.obfuscated.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obleno.SdkTestSupport;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The podcast tracking URLs go through the SDK's persistent impression queue (files/obleno/impressionQueue.json):
 * what a previous run left there is sent when the SDK starts again, unless it is older than the zero-config's
 * sdk-impression-requests-max-age-hours (720); a tracker that fails is kept in the file and retried with a back-off
 * that doubles from one second.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpressionQueueTest extends SdkTestSupport {

    private static final String TRACKER = "http://127.0.0.1:18081/podcast/track/impression";

    private static String entry(long ageMillis, String url) {
        String added = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(System.currentTimeMillis() - ageMillis));
        return "{\"added\":\"" + added + "\",\"url\":\"" + url + "\"}";
    }

    private static JSONArray queued(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("requests");
    }

    @Test
    public void queuedTrackersSurviveARestartAndFailingOnesAreRetriedWithBackOff() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "obleno/impressionQueue.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"requests\":[" + entry(800 * 3600000L, TRACKER + "?ad=stale") + ","
                + entry(3600000L, TRACKER + "?ad=kept") + "]}").getBytes("UTF-8"));

        // the app starts again: the SDK reads the queue that the previous run left
        OblenoSDK.initialize(RuntimeEnvironment.getApplication(), OblenoSDKServer.createHTTPServer("127.0.0.1:18081"), new OblenoSDKConfig());
        assertTrue(await(5000, () -> requestCount("/podcast/track/impression", "ad", "kept") == 1));
        assertTrue(await(2000, () -> queued(file).length() == 0));
        assertEquals(0, requestCount("/podcast/track/impression", "ad", "stale"));

        // a tracker that fails twice stays in the file, with the time it was added, until it is sent
        PodcastAdTracker tracker = (PodcastAdTracker) OblenoSDK.getPodcastManager();
        PodcastAdTracker.TrackingUrls urls = new PodcastAdTracker.TrackingUrls();
        urls.add(TRACKER + "?ad=retry&fail=2");
        tracker.sendTrackingUrls(urls);
        List<Long> times = new ArrayList<>();
        assertTrue(await(2000, () -> requestCount("/podcast/track/impression", "ad", "retry") == 1));
        times.add(System.currentTimeMillis());
        assertEquals(TRACKER + "?ad=retry&fail=2", queued(file).getJSONObject(0).getString("url"));
        assertTrue(queued(file).getJSONObject(0).has("added"));
        assertTrue(await(3000, () -> requestCount("/podcast/track/impression", "ad", "retry") == 2));
        times.add(System.currentTimeMillis());
        assertTrue(await(4000, () -> requestCount("/podcast/track/impression", "ad", "retry") == 3));
        times.add(System.currentTimeMillis());
        assertEquals(1000, times.get(1) - times.get(0), 300);
        assertEquals(2000, times.get(2) - times.get(1), 300);
        assertTrue(await(2000, () -> queued(file).length() == 0));
        runFor(1500);
        assertEquals(3, requestCount("/podcast/track/impression", "ad", "retry"));
    }
}

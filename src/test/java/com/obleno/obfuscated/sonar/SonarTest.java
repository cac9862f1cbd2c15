package com.obleno.obfuscated.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.obleno.SdkTestSupport;
import com.obleno.sdk.OblenoSDK;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import server.AdServer;

/**
 * Sonar data collection as the app's SDK runs it when the zero-config sets sdk-sonar-enabled, with its uploads
 * under sdk-sonar-base-url (the stand-in's /sonar), polling every 2 s and dynamic uploads every 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class SonarTest extends SdkTestSupport {

    /** Shadows SdkTestSupport's: the same stand-in, on a copy of its data whose zero-config turns the sonar on. */
    @BeforeClass
    public static void startAdServer() throws Exception {
        Path data = Files.createTempDirectory("ad-data");
        Files.createDirectories(data.resolve("zc"));
        Files.createDirectories(data.resolve("sonar"));
        Files.copy(new File("stubs/data/sonar/profiles.json").toPath(), data.resolve("sonar/profiles.json"));
        String zc = new String(Files.readAllBytes(new File("stubs/data/zc/com.ixsavel.radio.xml").toPath()), "UTF-8");
        Files.write(data.resolve("zc/com.ixsavel.radio.xml"), zc.replace("<sdk-sonar-enabled>false</sdk-sonar-enabled>",
                "<sdk-sonar-enabled>true</sdk-sonar-enabled>"
                        + "<sdk-sonar-base-url>http://127.0.0.1:18081/sonar</sdk-sonar-base-url>"
                        + "<sdk-sonar-polling-interval>2000</sdk-sonar-polling-interval>"
                        + "<sdk-sonar-dynamic-upload-interval>5000</sdk-sonar-dynamic-upload-interval>").getBytes("UTF-8"));
        adServer = new AdServer(AdServer.PORT, data.toFile());
        adServer.start();
    }

    @Test
    public void aStreamStartsCollectingUntilNoMusicPlaysAndTheProfileDecoratesUrls() throws Exception {
        SonarManager sonar = SonarManager.getInstance();
        assertTrue(await(5000, () -> sonar.profileStorage != null));
        assertEquals(OblenoSDK.getInstallationID(), new JSONObject(requests("/sonar/profile").get(0).body).getString("InstallationID"));
        Uri url = Uri.parse(OblenoSDK.decorateURL("http://127.0.0.1:18081/stream.mp3"));
        assertEquals("female", url.getQueryParameter("aw_0_son.gender"));
        assertEquals("jazz,pop", url.getQueryParameter("aw_0_son.musicTaste"));
        assertTrue(url.getQueryParameter("aw_0_1st.suppstatus").endsWith("-SON_OK"));

        // a stream starts: the accelerometer's samples and the polling reports are uploaded
        SensorManager sensors = sonar.collector.uploader.sensorManager;
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        long start = System.currentTimeMillis();
        OblenoSDK.onPlay(url.toString());
        assertTrue(await(2000, () -> shadowOf(sensors).hasListener(sonar.collector.uploader.eventListener)));
        for (int i = 0; i < 150; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0.1f, 9.8f, 0.2f}).setTimestamp(i * 20000000L).build());
        }
        assertTrue(await(7000, () -> requests("/sonar/dynamic").size() == 1));
        JSONObject dynamic = new JSONObject(requests("/sonar/dynamic").get(0).body);
        assertEquals(150, dynamic.getJSONArray("acc").length());
        assertEquals(9.8, dynamic.getJSONArray("acc").getJSONObject(149).getJSONArray("values").getDouble(1), 0.001);
        assertEquals(1, dynamic.getInt("SchemaVersion"));
        assertTrue(dynamic.getLong("firstEntryEpoch") >= start);
        JSONObject polling = new JSONObject(requests("/sonar/pooling").get(0).body);
        assertEquals(10, polling.getString("permissions").length());
        assertTrue(polling.getJSONObject("battery").has("level"));
        assertTrue(polling.getJSONObject("bluetooth").has("state"));
        assertTrue(polling.getJSONObject("wifi").has("state"));

        // no music plays: the first check (at the 2 s polling) stops the collection 10 s later, and its uploads (once
        // the one in flight has arrived)
        assertTrue(await(15000, () -> !sonar.collector.adActive.get()));
        assertTrue(System.currentTimeMillis() - start >= 11500);
        assertFalse(shadowOf(sensors).hasListener(sonar.collector.uploader.eventListener));
        runFor(1000);
        int polls = requests("/sonar/pooling").size();
        runFor(4500);
        assertEquals(polls, requests("/sonar/pooling").size());
    }
}

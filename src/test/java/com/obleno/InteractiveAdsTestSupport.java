package com.obleno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Base64;

import com.obleno.obfuscated.interactive2.InteractiveAdsController;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.obfuscated.session.AdEventHub;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDK;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import server.AdServer;
import server.StandInServer;

/**
 * The SDK's interactive ads as the app runs them: the app's start has initialised the SDK against the stand-in ad
 * server (SdkTestSupport), an activity is in front, and an ad break announced in the stream's metadata carries an
 * interactive ad whose VAST (its EventList in AdParameters) the SDK fetches from the ad server's zone.
 */
public abstract class InteractiveAdsTestSupport extends SdkTestSupport {

    protected Application app;
    protected ActivityController<Activity> activity;
    /** The ad events that the app's listener got. */
    protected final List<OblenoAdEvent.AdEventType> adEvents = new CopyOnWriteArrayList<>();
    private int firstRequest;
    private long sensorNanos = 1000000000L;
    // the SDK holds its listeners weakly
    private final OblenoAdEvent.AdEventListener listener = new OblenoAdEvent.AdEventListener() {
        @Override
        public void onAdEvent(OblenoAdEvent event) {
            adEvents.add(event.getType());
        }
    };

    /**
     * Serves the zero-config zc/interactive/&lt;variant&gt;.xml of stubs/data in place of the app's, for the tests of the
     * class: the ad server then answers from a copy of stubs/data. Call it in a @BeforeClass.
     */
    protected static void serveZeroConfig(String variant) throws IOException {
        Path data = Paths.get("stubs/data");
        Path copy = Files.createTempDirectory("adserver-data");
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(data.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        Files.copy(data.resolve("zc/interactive/" + variant + ".xml"), copy.resolve("zc/com.ixsavel.radio.xml"),
                StandardCopyOption.REPLACE_EXISTING);
        adServer.stop();
        adServer = new AdServer(AdServer.PORT, copy.toFile());
        adServer.start();
    }

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK's sensor hub and app-state hub live as long as the process: bind them to this test's app
        SensorCollector.instance = null;
        AdEventHub.instance.startedActivities = 0;
        AdEventHub.instance.isInForeground = false;
        assertTrue(await(5000, () -> logged("Do dance, here's our zero config!")));
        OblenoSDK.setAdEventListener(listener);
        firstRequest = adServer.getRequests().size();
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    protected static InteractiveAdsController controller() {
        return (InteractiveAdsController) OblenoSDK.getInteractiveAdsManager();
    }

    /**
     * The stream's metadata announces a server-side interactive ad break of the given length, whose ad the SDK
     * fetches from the ad server's zone (its direct selection); waits until the ad's detectors run.
     */
    protected void startAdBreak(int zone, long durationMillis) throws Exception {
        String adBreak = "{\"id\":\"break-" + zone + "\",\"duration\":" + durationMillis + ",\"context\":\"ctx-" + zone
                + "\",\"interactive\":true,\"directSelectionUrl\":\"http://127.0.0.1:" + AdServer.PORT
                + "/www/delivery/swfIndex.php?aw_0_1st.zoneid=" + zone + "&aw_0_1st.protocolversion=3.0\"}";
        String adwData = Base64.encodeToString(adBreak.getBytes("UTF-8"), Base64.NO_WRAP);
        OblenoSDK.onMetadata(new MetadataItem("StreamTitle", "Advertisement&adwData=" + adwData, 0));
        assertTrue(await(5000, () -> !controller().detectors.isEmpty()));
    }

    /** The sensor manager that the SDK's sensor hub registers with. */
    protected SensorManager sensorManager() {
        return SensorCollector.getInstance(app).sensorManager;
    }

    /** Adds a sensor of the type to the device, named as a device's sensors are. */
    protected Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        ReflectionHelpers.setField(sensor, "mName", "Stand-in sensor " + type);
        ReflectionHelpers.setField(sensor, "mVendor", "Robolectric");
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    /** Shakes the device: 0.6 s of samples, each with an acceleration of 21 m/s² (20, 5, 3). */
    protected void shake(Sensor sensor) {
        for (int i = 0; i < 30; i++) {
            move(sensor, 20f, 5f, 3f);
        }
    }

    /** One sample of the sensor, 20 ms after the last one. */
    protected void move(Sensor sensor, float x, float y, float z) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, y, z}).setTimestamp(sensorNanos).build());
        sensorNanos += 20000000L;
    }

    /** The requests that the ad's trackers got for the event during this test. */
    protected List<StandInServer.Request> tracked(String event) {
        List<StandInServer.Request> requests = adServer.getRequests();
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request request : requests.subList(firstRequest, requests.size())) {
            if (request.path.equals("/vast/track/" + event)) {
                found.add(request);
            }
        }
        return found;
    }
}

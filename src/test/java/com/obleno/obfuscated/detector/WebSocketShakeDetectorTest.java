package com.obleno.obfuscated.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.sdk.OblenoAdEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.GestureServer;

/**
 * The shake detector on the gesture-recognition service, as the zero-config names it: it sends the device report and
 * then the sensor samples over the WebSocket and detects on the service's answer; when the service fails, the
 * native detector takes over.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketShakeDetectorTest extends InteractiveAdsTestSupport {

    private GestureServer gestureServer;

    @BeforeClass
    public static void serveGestureRecognition() throws Exception {
        serveZeroConfig("gr-service");
    }

    @After
    public void stopGestureServer() {
        if (gestureServer != null) {
            gestureServer.stop();
        }
    }

    @Test
    public void detectorSendsDeviceReportAndSamplesAndDetectsOnTheServiceAnswer() throws Exception {
        gestureServer = new GestureServer(GestureServer.PORT);
        gestureServer.start();
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);

        startAdBreak(21, 30000);
        assertTrue(controller().detectors.get(0) instanceof WebSocketShakeDetector);
        assertTrue(await(5000, () -> gestureServer.getDeviceReports().size() == 1));
        GestureServer.Message report = gestureServer.getDeviceReports().get(0);
        assertEquals(1, report.number(1));
        assertEquals("com.ixsavel.radio", report.string(8));
        assertEquals("shake", report.string(11));
        List<String> sensorNames = new ArrayList<>();
        for (GestureServer.Message sensor : report.messages(12)) {
            sensorNames.add(sensor.string(1) + "/" + sensor.string(3));
        }
        assertTrue(sensorNames.toString(), sensorNames.contains("accelerometer/Stand-in sensor 1"));
        assertEquals("http://sdk.example", gestureServer.getOrigins().get(0));

        shake(accelerometer);
        assertTrue(await(5000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        assertTrue(gestureServer.getDetections() > 0);
        assertTrue(gestureServer.getSamples().size() >= 13);
        assertEquals(20.0, gestureServer.getSamples().get(0).x, 0.001);
        assertEquals(3.0, gestureServer.getSamples().get(0).z, 0.001);
        assertTrue(await(3000, () -> tracked("detected").size() == 1));
        assertTrue(controller().detectors.isEmpty());
    }

    @Test
    public void nativeDetectorTakesOverWhenTheServiceFails() throws Exception {
        // no gesture-recognition service runs
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);

        startAdBreak(21, 30000);
        assertTrue(await(5000, () -> tracked("error").size() == 1));
        SensorCollector hub = SensorCollector.getInstance(app);
        assertTrue(await(3000, () -> controller().detectors.size() == 1 && controller().detectors.get(0) instanceof AccelShakeDetector
                && shadowOf(sensorManager()).hasListener(hub.eventListener)));

        shake(accelerometer);
        assertTrue(await(3000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        assertTrue(await(3000, () -> tracked("detected").size() == 1));
    }
}

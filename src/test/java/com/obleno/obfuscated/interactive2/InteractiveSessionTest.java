package com.obleno.obfuscated.interactive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.obfuscated.detector.AccelShakeDetector;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.sdk.OblenoAdEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * An interactive ad in a server-side ad break: its EventList starts the detector that it names, which keeps running
 * for the ad plus its extendable time, and a detection reaches the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveSessionTest extends InteractiveAdsTestSupport {

    @Test
    public void adBreakRunsTheDetectorsOfItsEventListUntilTheAdAndItsExtensionEnd() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        SensorCollector hub = SensorCollector.getInstance(app);

        // zone 21: a shake ad whose detector runs 3000 ms beyond the ad
        startAdBreak(21, 5000);
        assertEquals(1, controller().detectors.size());
        assertTrue(controller().detectors.get(0) instanceof AccelShakeDetector);
        assertTrue(shadowOf(sensorManager()).hasListener(hub.eventListener));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue("still listening after the ad", shadowOf(sensorManager()).hasListener(hub.eventListener));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(shadowOf(sensorManager()).hasListener(hub.eventListener));
        assertTrue(controller().detectors.isEmpty());
        assertFalse(adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED));

        // the next ad break: the listener shakes during the ad
        startAdBreak(21, 5000);
        shake(accelerometer);
        assertTrue(await(3000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        assertTrue(controller().detectors.isEmpty());
        assertFalse(shadowOf(sensorManager()).hasListener(hub.eventListener));
    }
}

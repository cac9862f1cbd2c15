package com.obleno.obfuscated.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.sdk.OblenoAdEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native shake detector on the device's accelerometer: a shake is three quarters of the samples of at least
 * 0.25 s above 15 m/s².
 */
@RunWith(RobolectricTestRunner.class)
public class AccelShakeDetectorTest extends InteractiveAdsTestSupport {

    @Test
    public void shakeIsDetectedButGentleMotionAndShortJoltsAreNot() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        startAdBreak(21, 30000);
        AccelShakeDetector detector = (AccelShakeDetector) controller().detectors.get(0);

        // 0.6 s at 14.9 m/s², a jolt of 0.2 s at 21 m/s², 0.6 s at 14.9 m/s²
        for (int i = 0; i < 71; i++) {
            move(accelerometer, 0f, i >= 30 && i < 41 ? 21f : 14.9f, 0f);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tracked("detected").size());
        assertTrue(controller().detectors.contains(detector));

        shake(accelerometer);
        assertTrue(await(3000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        assertTrue(await(3000, () -> tracked("detected").size() == 1));
        assertTrue(controller().detectors.isEmpty());
    }
}

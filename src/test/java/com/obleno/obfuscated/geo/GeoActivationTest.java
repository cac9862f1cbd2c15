package com.obleno.obfuscated.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.obfuscated.detector.AccelShakeDetector;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Dynamic geo activation, with the zero-config's block on: once location is allowed, every shake (after a
 * cooldown) asks the campaign server for its VAST, runs the first action of its EventList and fires its impressions.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoActivationTest extends InteractiveAdsTestSupport {

    @BeforeClass
    public static void serveGeoActivation() throws Exception {
        serveZeroConfig("geo");
    }

    @Test
    public void shakeRequestsTheCampaignAndRunsItsAction() throws Exception {
        // the app started without the location permission: no geo activation
        assertNull(controller().currentDetector);

        // its next start, with location allowed
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Sensor accelerometer = addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        OblenoSDK.initialize(app, OblenoSDKServer.createHTTPServer("127.0.0.1:18081"), new OblenoSDKConfig());
        assertTrue(await(5000, () -> controller().currentDetector instanceof AccelShakeDetector
                && shadowOf(sensorManager()).hasListener(SensorCollector.getInstance(app).eventListener)));

        shake(accelerometer);
        assertTrue(await(5000, () -> tracked("impression").size() == 1));
        StandInServer.Request campaign = adServer.getRequests("/www/delivery/swfIndex.php").get(0);
        assertEquals("25", campaign.param("aw_0_1st.zoneid"));
        assertEquals("6.11.12", campaign.param("aw_0_1st.version"));
        assertEquals("geo-offer", tracked("impression").get(0).param("ad"));
        assertEquals("http://www.example.com/geo-offer", shadowOf(app).getNextStartedActivity().getDataString());

        // within the cooldown a shake asks nothing; after it, it asks again
        shake(accelerometer);
        Thread.sleep(500);
        assertEquals(1, adServer.getRequests("/www/delivery/swfIndex.php").size());
        Thread.sleep(2000);
        shake(accelerometer);
        assertTrue(await(5000, () -> tracked("impression").size() == 2));
        assertEquals(2, adServer.getRequests("/www/delivery/swfIndex.php").size());
    }
}

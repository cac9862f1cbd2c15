package com.obleno.obfuscated.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.obleno.SdkTestSupport;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's location in the decorated URL, with location updates asked for at initialisation.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends SdkTestSupport {

    @Test
    public void decoratedUrlCarriesTheRoundedLocationOnlyWithPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.329323);
        fix.setLongitude(18.068581);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        OblenoSDKConfig config = new OblenoSDKConfig();
        config.locationParameters = new OblenoSDKConfig.LocationParameters(600000, null);
        OblenoSDK.initialize(app, OblenoSDKServer.createHTTPServer("127.0.0.1:18081"), config);
        assertTrue(await(5000, () -> logged("loc is enabled")));

        Uri denied = Uri.parse(OblenoSDK.decorateURL("http://127.0.0.1:18081/ais/station.mp3"));
        assertEquals("LOC_NOE-SON_NOI", denied.getQueryParameter("aw_0_1st.suppstatus"));
        assertFalse(denied.getQueryParameterNames().contains("aw_0_1st.gpslat"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // sdk-gps-decimal-numbers is 2 in the stand-in's zero-config
        Uri allowed = Uri.parse(OblenoSDK.decorateURL("http://127.0.0.1:18081/ais/station.mp3"));
        assertEquals("59.33", allowed.getQueryParameter("aw_0_1st.gpslat"));
        assertEquals("18.07", allowed.getQueryParameter("aw_0_1st.gpslong"));
        assertEquals("LOC_OK-SON_NOI", allowed.getQueryParameter("aw_0_1st.suppstatus"));
    }
}

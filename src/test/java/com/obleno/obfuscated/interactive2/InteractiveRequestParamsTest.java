package com.obleno.obfuscated.interactive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.sdk.OblenoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad requests tell the ad server what interactive ads the device can run.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveRequestParamsTest extends InteractiveAdsTestSupport {

    @Test
    public void decoratedUrlCarriesTheInteractiveCapabilities() throws Exception {
        Uri url = Uri.parse(OblenoSDK.decorateURL("http://127.0.0.1:18080/audio/stream.mp3"));
        assertEquals("1", url.getQueryParameter("sdkiad"));
        assertEquals("1", url.getQueryParameter("inAppNotif"));
        assertEquals(null, url.getQueryParameter("mic"));
        String permissions = url.getQueryParameter("aw_0_req.permissions");
        assertEquals(10, permissions.length());
        // location, location_advanced, storage, microphone, 1, calendar, contacts, camera, phone, phone_state
        assertEquals('0', permissions.charAt(3));

        // the listener has allowed the microphone, and has left the app
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.pause().stop().destroy();
        url = Uri.parse(OblenoSDK.decorateURL("http://127.0.0.1:18080/audio/stream.mp3"));
        assertEquals("1", url.getQueryParameter("mic"));
        assertEquals("1", url.getQueryParameter("speech"));
        assertEquals('1', url.getQueryParameter("aw_0_req.permissions").charAt(3));
        assertFalse(url.getQueryParameterNames().contains("inAppNotif"));
    }
}

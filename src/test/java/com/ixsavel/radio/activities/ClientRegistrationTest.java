package com.ixsavel.radio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ClientRegistrationTest extends AppTestSupport {

    @Test
    public void aNewInstallRegistersAndKeepsTheClientIdThatTheBackendReturns() throws Exception {
        // a device has an ANDROID_ID; the host here has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e0c7a9b3f2e41");
        MtgMainActivity activity = launchMain();

        String clientId = new SharedPreferenceHelper(activity).getClientId();
        assertEquals(1, backend.getRequests("/v1/client").size());
        assertTrue(backend.getRequests("/v1/client").get(0).body.contains("\"device_id\":\"5d1e0c7a9b3f2e41\""));

        launchMain();

        // the next start only reads the client back
        assertEquals("GET /v1/client/" + clientId, backend.getRequests("/v1/client").get(1).toString());
        assertEquals(2, backend.getRequests("/v1/client").size());
        assertEquals(clientId, new SharedPreferenceHelper(activity).getClientId());
        assertTrue(backendKnows(clientId));
    }

    @Test
    public void aClientIdThatTheBackendNoLongerKnowsIsRegisteredAnew() throws Exception {
        MtgMainActivity activity = launchMain();
        String clientId = new SharedPreferenceHelper(activity).getClientId();
        backend.stop();
        backend = new server.RadioBackend(server.RadioBackend.PORT);
        backend.start();

        launchMain();

        assertEquals("/v1/client/" + clientId, backend.getRequests("/v1/client").get(0).path);
        assertEquals("POST", backend.getRequests("/v1/client").get(1).method);
        assertTrue(backendKnows(new SharedPreferenceHelper(activity).getClientId()));
    }

    private static boolean backendKnows(String clientId) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18080/v1/client/" + clientId).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"id\":\"" + clientId + "\"");
        }
    }
}

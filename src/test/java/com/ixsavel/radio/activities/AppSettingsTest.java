package com.ixsavel.radio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.dto.Settings;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest extends AppTestSupport {

    @Test
    public void settingsAreFetchedAndStoredAndForceShowsTheUpdateDialog() throws Exception {
        File settingsFile = new File(backendOnDataCopy(), "settings.json");
        replaceIn(settingsFile, "\"force\": 0", "\"force\": 1");

        MtgMainActivity activity = launchMain();

        StandInServer.Request request = backend.getRequests("/v2/appsetting").get(0);
        assertEquals("lugnafavoriter", request.param("app"));
        assertEquals("android", request.param("platform"));
        assertEquals("4.6.7", request.param("version"));
        Settings stored = new SharedPreferenceHelper(activity).getSettings();
        assertTrue(stored.hasToBeForced());
        assertTrue(stored.isCatchupEnabled());
        assertEquals(4, stored.getPodcastChannel());
        assertEquals("http://127.0.0.1:18080/privacy?platform={platform}&version={version}", stored.getPrivacyPolicyUrl());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A new version of the app is available. Please update to keep listening.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://127.0.0.1:18080/update", update.getDataString());
    }
}

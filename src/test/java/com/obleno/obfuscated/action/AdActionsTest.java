package com.obleno.obfuscated.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.obfuscated.detector.AccelShakeDetector;
import com.obleno.obfuscated.interactive.FinishedAction;
import com.obleno.sdk.OblenoAdEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The actions of an interactive ad, each type run by its own action class; "skip" and "extended" come back to the
 * session.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActionsTest extends InteractiveAdsTestSupport {

    @Test
    public void eachActionTypeRunsItsAction() throws Exception {
        addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        startAdBreak(21, 30000);

        Intent intent = run("call", "{\"phoneNumber\":\"+46812345678\"}");
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel", intent.getScheme());
        assertEquals("+46812345678", intent.getData().getSchemeSpecificPart());

        intent = run("sendEmail", "{\"email\":\"offers@example.com\",\"subject\":\"Coupon\",\"body\":\"Send it\"}");
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("offers@example.com", intent.getData().getSchemeSpecificPart());
        assertEquals("Coupon", intent.getStringExtra(Intent.EXTRA_SUBJECT));

        intent = run("navigate", "{\"url\":\"geo:59.33,18.06\"}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("geo:59.33,18.06", intent.getDataString());
        assertFalse(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        intent = run("browse", "{\"url\":\"http://www.example.com/offer\"}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.com/offer", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        intent = run("calendar", "{\"title\":\"Concert\",\"startTime\":\"1767261600000\",\"endTime\":\"1767268800000\"}");
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Concert", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1767261600000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        intent = run("downloadPassFile", "{\"url\":\"http://www.example.com/ticket.pkpass\"}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.apple.pkpass", intent.getType());

        assertEquals(null, run("downloadImageFile", "{\"url\":\"http://127.0.0.1:18081/vast/img/cover.png\"}"));
        assertTrue(await(3000, () -> adServer.getRequests("/vast/img/cover.png").size() == 1));
        // (saving it to the pictures needs a media store that Robolectric on this JVM does not give)
        assertTrue(await(3000, () -> logged("onActionFinished: QrCodeAction")));

        assertEquals(null, run("permission", "{\"url\":\"http://www.example.com/permission\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("http://www.example.com/permission", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        assertEquals(null, run("skip", "{}"));
        assertTrue(await(2000, () -> adEvents.contains(OblenoAdEvent.AdEventType.AD_SKIPPED)));

        // the ad is extended by a media file with a shake ad of its own
        controller().detectors.clear();
        assertEquals(null, run("playMediaFile", "{\"mediaFileDuration\":\"5000\",\"interactiveInfo\":"
                + "{\"events\":[{\"method\":{\"id\":\"shake\",\"version\":\"1\",\"params\":{}}}]}}"));
        assertTrue(await(2000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED)));
        assertEquals(1, controller().detectors.size());
        assertTrue(controller().detectors.get(0) instanceof AccelShakeDetector);
    }

    /** Runs the action as the session runs an ad's action; returns the activity that it started, if any. */
    private Intent run(String type, String params) throws Exception {
        controller().handleAction(new FinishedAction(new JSONObject("{\"id\":\"" + type + "\",\"version\":\"1\",\"params\":" + params + "}")));
        return shadowOf(app).getNextStartedActivity();
    }
}

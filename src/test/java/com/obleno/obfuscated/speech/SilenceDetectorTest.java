package com.obleno.obfuscated.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.sdk.OblenoAdEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Speech detection on the device's recogniser, as the zero-config names it: from the ad's silence on, it listens,
 * and a phrase with one of the ad's keywords runs the ad's action.
 */
@RunWith(RobolectricTestRunner.class)
public class SilenceDetectorTest extends InteractiveAdsTestSupport {

    @Test
    public void recognisedKeywordRunsTheActionAndIsTracked() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // zone 24: keywords "coupon" and "discount" from 1000 ms into the ad, for 3000 ms
        startAdBreak(24, 30000);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("weather", "Coupons")));
        shadowOf(recognizer).triggerOnResults(results);
        assertTrue(await(3000, () -> tracked("detected").size() == 1));
        assertEquals("Coupons", tracked("detected").get(0).param("aw_0_awz.triggerKeyword"));
        assertTrue(await(2000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+46812345678", call.getData().getSchemeSpecificPart());
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void withoutTheMicrophoneItDoesNotListen() throws Exception {
        startAdBreak(24, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(controller().detectors.isEmpty());
    }
}

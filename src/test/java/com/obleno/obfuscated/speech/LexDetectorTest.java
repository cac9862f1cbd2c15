package com.obleno.obfuscated.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.obleno.InteractiveAdsTestSupport;
import com.obleno.obfuscated.session.AdSessionManager;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoAdEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.LexServer;
import server.StandInServer;

/**
 * Speech detection on Amazon Lex, as the zero-config names it: the detector records the ad's silence, posts the
 * audio to the Lex bot and looks for the ad's keywords in the transcript.
 */
@RunWith(RobolectricTestRunner.class)
public class LexDetectorTest extends InteractiveAdsTestSupport {

    private LexServer lex;

    @BeforeClass
    public static void serveLexRecognition() throws Exception {
        serveZeroConfig("lex");
    }

    @Before
    public void startLex() throws Exception {
        lex = new LexServer(LexServer.PORT);
        lex.start();
        AmazonLexRuntimeClient.endpoint = "http://127.0.0.1:" + LexServer.PORT;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone gives its silence as a device's does: 16-bit mono at 16 kHz, 32000 bytes a second
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / 32000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        // the listener id (the Lex user) is the advertising id of Play services, which do not run here
        AdSessionManager session = ReflectionHelpers.getStaticField(OblenoSDK.class, "adSession");
        session.listenerState.listenerId.set("38400000-8cf0-11bd-b23e-10b96e40000d");
    }

    @After
    public void stopLex() {
        AmazonLexRuntimeClient.endpoint = null;
        lex.stop();
    }

    @Test
    public void keywordInTheTranscriptRunsTheActionAndIsTracked() throws Exception {
        lex.phrase = "Any discounts tonight";
        // zone 24: keywords "coupon" and "discount" from 1000 ms into the ad, for 3000 ms
        startAdBreak(24, 30000);
        listenThroughTheSilence();
        assertTrue(await(5000, () -> tracked("detected").size() == 1));

        StandInServer.Request post = lex.getRequests().get(0);
        assertEquals("/bot/AdKeywords/alias/standin/user/38400000-8cf0-11bd-b23e-10b96e40000d/content", post.path);
        assertEquals("audio/lpcm; sample-rate=16000; sample-size-bits=16; channel-count=1; is-big-endian=false", post.headers.get("content-type"));
        assertEquals("text/plain; charset=utf-8", post.headers.get("accept"));
        assertFalse(post.body.isEmpty());
        assertEquals("Any discounts tonight", tracked("detected").get(0).param("aw_0_awz.triggerKeyword"));
        assertTrue(await(2000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
    }

    @Test
    public void audioWithoutTextDetectsNothing() throws Exception {
        startAdBreak(24, 30000);
        listenThroughTheSilence();
        assertTrue(await(5000, () -> lex.getRequests().size() == 1));
        assertTrue(await(1000, () -> logged("Transcript: null")));
        assertEquals(0, tracked("detected").size());
        assertFalse(adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED));
        assertEquals(1, controller().detectors.size());
    }

    /** Runs the ad to its silence (1000 ms), lets the microphone record for a while, then to the silence's end. */
    private void listenThroughTheSilence() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }
}

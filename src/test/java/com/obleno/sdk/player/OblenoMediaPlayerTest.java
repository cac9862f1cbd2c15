package com.obleno.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obleno.SdkTestSupport;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's player plays a client-side ad that the stand-in ad server answered.
 */
@RunWith(RobolectricTestRunner.class)
public class OblenoMediaPlayerTest extends SdkTestSupport {

    @Test
    public void playAdResponsePlaysTheAdMediaAndReportsItsStates() throws Exception {
        initialiseWithProxy();
        AdRequestParameters parameters = new AdRequestParameters();
        parameters.zoneId = "12";
        parameters.maxAds = 1;
        AdResponse ad = requestAds(parameters).responses.get(0);

        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        OblenoMediaPlayer player = OblenoSDK.newOblenoMediaPlayer();
        player.addListener(new OblenoMediaPlayer.PlaybackListener() {
            public void onPlayerStateChanged(boolean playWhenReady, OblenoMediaPlayer.PlayerState state) {
                calls.add(state.toString());
            }
            public void onPlayerError(Exception exception) {
                calls.add("error " + exception);
            }
            public void onBuffering() {
            }
            public void onStarted(String url) {
                calls.add("started " + url);
            }
            public void onEnded() {
                calls.add("ended");
            }
            public void onMetadata(List<MetadataItem> metadataItemList) {
            }
            public void onPaused() {
            }
            public void onResumed() {
            }
            public void onStopped() {
            }
            public void onLoadingChanged(boolean isLoading) {
            }
            public void onSeekProcessed() {
            }
        });
        player.playAdResponse(ad);

        assertTrue(calls.toString(), await(15000, () -> calls.contains("ended")));
        player.release();
        assertTrue(calls.toString(), calls.contains("started " + ad.mediaFile.source));
        assertTrue(calls.toString(), calls.indexOf("PLAYING") < calls.indexOf("ENDED"));
        assertEquals(1, requests("/vast/media/ad4s.mp3").size());
    }
}

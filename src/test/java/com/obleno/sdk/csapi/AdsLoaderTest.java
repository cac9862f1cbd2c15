package com.obleno.sdk.csapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obleno.SdkTestSupport;
import com.obleno.obfuscated.ad.MediaAdResponse;
import com.obleno.obfuscated.adrequest.AdRequestLoader;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * Client-side ad requests through OblenoSDK.getAdsLoader(), answered by the stand-in ad server (stubs/data/vast).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsLoaderTest extends SdkTestSupport {

    @Before
    public void initialise() throws Exception {
        initialiseWithProxy();
    }

    @Test
    public void requestAdByZoneIdAliasAndQueryComponents() throws Exception {
        AdRequestParameters byId = new AdRequestParameters();
        byId.zoneId = "12";
        byId.maxAds = 1;
        final List<AdResponse> responses = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        OblenoSDK.getAdsLoader().requestAd(byId, new AdRequestHandlerInterface() {
            @Override
            public void onResponseReady(AdResponse adResponse) {
                responses.add(adResponse);
                threads.add(Thread.currentThread());
            }

            @Override
            public void onResponseError(OblenoSDKError error) {
                threads.add(Thread.currentThread());
            }
        });
        assertTrue(await(10000, () -> !threads.isEmpty()));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertEquals("spring-sale", responses.get(0).adID);
        StandInServer.Request request = requests("/www/delivery/swfIndex.php").get(0);
        assertEquals("ads.obleno.com", request.headers.get("host"));
        assertEquals("12", request.param("aw_0_1st.zoneid"));
        assertEquals("1", request.param("aw_0_1st.maxads"));
        assertEquals("2.0-compliant", request.param("aw_0_1st.protocolversion"));

        AdRequestParameters byAlias = new AdRequestParameters();
        byAlias.zone_alias = "interactive";
        assertEquals("radio-app", requestAds(byAlias).responses.get(0).adID);

        AdRequestParameters byComponents = new AdRequestParameters();
        byComponents.adQueryComponent = Arrays.asList(new AdQueryComponent.Builder().setZoneid(12).setMaxAds(1).build(),
                new AdQueryComponent.Builder().setZoneAlias("interactive").build());
        Answer answer = requestAds(byComponents);
        assertEquals(2, answer.responses.size());
        assertEquals("spring-sale", answer.responses.get(0).adID);
        assertEquals("radio-app", answer.responses.get(1).adID);
    }

    @Test
    public void emptyVastAndServerErrorGiveResponseError() throws Exception {
        AdRequestParameters emptyZone = new AdRequestParameters();
        emptyZone.zone_alias = "midroll";
        Answer answer = requestAds(emptyZone);
        assertNotNull(answer.error);
        assertNull(answer.responses);
        assertSame(Looper.getMainLooper().getThread(), answer.thread);

        AdRequestParameters unknownZone = new AdRequestParameters();
        unknownZone.zoneId = "99";
        answer = requestAds(unknownZone);
        assertNotNull(answer.error);
        assertNull(answer.responses);
    }

    @Test
    public void parsesVast2To4AndDaastWithWrapperAndPod() throws Exception {
        for (String version : new String[]{"2.0", "3.0", "4.0"}) {
            AdRequestParameters parameters = new AdRequestParameters();
            parameters.zoneId = "12";
            parameters.maxAds = 1;
            parameters.protocolVersion = version;
            assertSpringSale(requestAds(parameters));
        }
        AdRequestParameters daast = new AdRequestParameters();
        daast.oblenoProtocolType = AdRequestParameters.OblenoProtocolType.DAAST;
        daast.protocolVersion = "1.0";
        daast.zoneId = "12";
        daast.maxAds = 1;
        assertSpringSale(requestAds(daast));
        assertEquals(1, requests("/vast/4.0/request/12").size());
        assertEquals(1, requests("/daastIndex").size());

        // a wrapper: followed to its inline ad, whose AdParameters and context arrive
        AdRequestParameters wrapped = new AdRequestParameters();
        wrapped.zone_alias = "wrapped";
        Answer answer = requestAds(wrapped);
        assertEquals(1, answer.responses.size());
        MediaAdResponse ad = (MediaAdResponse) answer.responses.get(0);
        assertEquals("radio-app", ad.adID);
        assertEquals("ctx-radio-app", ad.context);
        assertEquals("http://www.example.com/radio-app", ad.clickThru);
        assertEquals(1, ad.adConfig.events.size());
        assertEquals(1, requestCount("/www/delivery/swfIndex.php", "aw_0_1st.zoneid", "15"));

        // a pod: one response per ad
        AdRequestParameters pod = new AdRequestParameters();
        pod.zoneId = "12";
        answer = requestAds(pod);
        assertEquals(2, answer.responses.size());
        assertEquals("radio-app", answer.responses.get(1).adID);
        assertEquals(4, answer.responses.get(1).duration);

        // AdParameters sent unencoded, with a percent sign of their own: the ad arrives, without an EventList
        String plain = "<VAST version=\"2.0\"><Ad id=\"plain\"><InLine><AdSystem>StandIn</AdSystem><AdTitle>Plain</AdTitle>"
                + "<Impression>http://127.0.0.1/impression</Impression><Creatives><Creative><Linear><Duration>00:00:04</Duration>"
                + "<AdParameters>50% off</AdParameters><MediaFiles><MediaFile type=\"audio/mpeg\" bitrate=\"128\">"
                + "http://127.0.0.1/ad.mp3</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        List<AdResponse> parsed = ((AdRequestLoader) OblenoSDK.getAdsLoader()).parseAdStream(
                new ByteArrayInputStream(plain.getBytes(StandardCharsets.UTF_8)), AdData.AdDeliveryType.CLIENT_SIDE);
        assertEquals("plain", parsed.get(0).adID);
        assertNull(((MediaAdResponse) parsed.get(0)).adConfig);
    }

    @Test
    public void dfpRequestGoesToTheMasterTagUrl() throws Exception {
        DFPAdRequestParameters parameters = new DFPAdRequestParameters();
        parameters.MASTER_TAG_URL = "http://127.0.0.1:" + server.AdServer.PORT + "/gampad/ads";
        parameters.adUnit = "/6062/standin/preroll";
        parameters.videoAdSlotSize = "640x480";
        parameters.maxAdsInPod = "1";
        // the zero-config turns DFP support on (an earlier test may have applied another one)
        assertTrue(await(5000, () -> SdkSettings.getInstance().dfpSupportEnabled));
        Answer answer = requestAds(parameters);

        assertSame(Looper.getMainLooper().getThread(), answer.thread);
        assertEquals(1, answer.responses.size());
        assertSpringSale(answer);
        StandInServer.Request request = requests("/gampad/ads").get(0);
        assertEquals("/6062/standin/preroll", request.param("iu"));
        assertEquals("xml_vast2", request.param("output"));
    }

    private static void assertSpringSale(Answer answer) {
        MediaAdResponse ad = (MediaAdResponse) answer.responses.get(0);
        assertEquals("spring-sale", ad.adID);
        assertEquals("Spring sale", ad.adTitle);
        assertEquals("StandIn", ad.adSystem);
        assertEquals(4, ad.duration);
        assertTrue(ad.mediaFile.source, ad.mediaFile.source.endsWith("/vast/media/ad4s.mp3"));
        assertEquals("audio/mpeg", ad.mediaFile.type);
        assertEquals(128, ad.mediaFile.bitrate);
        assertEquals("http://www.example.com/spring-sale", ad.clickThru);
        assertEquals("ctx-spring-sale", ad.context);
        assertEquals(1, ad.trackingEvents.size());
    }
}

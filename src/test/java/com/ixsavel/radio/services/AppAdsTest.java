package com.ixsavel.radio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgAdActivity;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.activities.MtgVideoAdActivity;
import com.ixsavel.radio.dto.Ad;
import com.ixsavel.radio.dto.AdType;
import com.ixsavel.radio.fragments.SocialFeedListFragment;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.player.PlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * The app's own ads from the stand-in backend's ad list (stubs/data/ads.json): the preroll video before a live station
 * and the takeover ad in the timeline. Google's IMA and Ad Manager load nothing here: the test hands the app's own ad
 * callbacks the end or failure of an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdsTest extends AppTestSupport {

    private static final String PREROLL_URL = "http://127.0.0.1:18081/gampad/ads?iu=/6062/standin/preroll&output=xml_vast3";
    private static final String TAKEOVER_UNIT = "/6499/example/takeover";

    private final Context app = RuntimeEnvironment.getApplication();
    private final StreamModel model = MtgRadioApplication.getApplication().getStreamModel();

    @Test
    public void adServiceFetchesTheAdListAndCachesThePrerollForItsNextStart() {
        startApp();

        List<StandInServer.Request> requests = backend.getRequests("/v2/ad");
        assertFalse(requests.isEmpty());
        assertEquals("ad_sites", requests.get(0).param("with"));
        assertEquals("android", requests.get(0).param("platform"));
        assertEquals("4.6.7", requests.get(0).param("version"));
        assertEquals(PREROLL_URL, adService.getPrerollUrlForStation(1));
        assertEquals("", adService.getPrerollUrlForStation(2));

        // started again without the backend, AdService knows the preroll from its cache
        backend.stop();
        AdService restarted = Robolectric.buildService(AdService.class).create().get();
        restarted.onStartCommand(new Intent(app, AdService.class), 0, 1);
        idle(500);
        assertEquals(PREROLL_URL, restarted.getPrerollUrlForStation(1));
        Ad cached = new Gson().fromJson(read(new File(app.getFilesDir(), "preroll_response.json")), Ad.class);
        assertEquals(AdType.PREROLL, cached.getAdType());
        assertEquals(2, cached.getInitialOffset());
    }

    @Test
    public void afterTheInitialOffsetAndThenAfterTheIntervalATapOnAStationPlaysItsPrerollFirst() throws Exception {
        File data = backendOnDataCopy();
        String noAd = "http://127.0.0.1:18081/gampad/ads?iu=/6062/standin/midroll&output=xml_vast3";
        Files.write(new File(data, "ads.json").toPath(), ("[{\"id\": 1, \"channel_id\": 1, \"ad_type\": \"preroll-channel\", "
                + "\"network\": \"ima\", \"interval\": 10, \"initial_offset\": 2, \"view_option\": \"fullscreen\", \"ad_sites\": ["
                + "{\"id\": 11, \"ad_id\": 1, \"sid\": \"" + PREROLL_URL + "\", \"order\": 1, \"channel_id\": 1}, "
                + "{\"id\": 12, \"ad_id\": 1, \"sid\": \"" + noAd + "\", \"order\": 2, \"channel_id\": 2}]}]")
                .getBytes(StandardCharsets.UTF_8));
        // Talk Radio plays live too, without a preroll
        replaceIn(new File(data, "channels.json"), "\"type\": \"catchup\"", "\"type\": \"playlist\"");
        MtgMainActivity activity = startApp();

        tapStation(activity, 2);
        assertNull(startedForResult(activity, MtgVideoAdActivity.class));
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        // the preroll is due from the second station on: Talk Radio has none and plays, the next station shows its own
        tapStation(activity, 3);
        assertNull(startedForResult(activity, MtgVideoAdActivity.class));
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        tapStation(activity, 1);
        ShadowActivity.IntentForResult preroll = startedForResult(activity, MtgVideoAdActivity.class);
        assertNotNull(preroll);
        assertEquals(1, preroll.intent.getLongExtra("CHANNEL_ID", 0));
        assertEquals("Rock FM", preroll.intent.getStringExtra("CHANNEL_NAME"));
        assertEquals(PREROLL_URL, preroll.intent.getStringExtra("PREROLL_URL"));
        assertNotEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());

        assertEquals(0, showPreroll(activity, preroll, true));
        long closed = System.currentTimeMillis();
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertEquals(1, model.getCurrentItemId());

        // AdService heard that the preroll closed: none within its interval
        tapStation(activity, 2);
        assertNull(startedForResult(activity, MtgVideoAdActivity.class));
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        idle(closed + 10500 - System.currentTimeMillis());
        tapStation(activity, 1);
        preroll = startedForResult(activity, MtgVideoAdActivity.class);
        assertNotNull(preroll);
        assertEquals(PREROLL_URL, preroll.intent.getStringExtra("PREROLL_URL"));

        assertEquals(1, showPreroll(activity, preroll, false));
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertEquals(1, model.getCurrentItemId());
    }

    @Test
    public void inTheTimelineTheTakeoverOpensAfterItsOffsetAndAfterItsIntervalOnceClosed() {
        MtgMainActivity activity = startApp();
        tapStation(activity, 2);
        tapStation(activity, 1);
        // the preroll that is due now ends; the timeline of the station then starts its ad timer
        showPreroll(activity, startedForResult(activity, MtgVideoAdActivity.class), true);
        assertTrue(shownFragment(activity) instanceof SocialFeedListFragment);

        advance(25);
        assertNull(startedForResult(activity, MtgAdActivity.class));
        advance(6);
        ShadowActivity.IntentForResult takeover = startedForResult(activity, MtgAdActivity.class);
        assertNotNull(takeover);
        assertEquals(TAKEOVER_UNIT, takeover.intent.getStringExtra("AD_SID"));
        assertEquals("1", takeover.intent.getStringExtra("NEW_STATION_ID"));

        ActivityController<MtgAdActivity> controller = Robolectric.buildActivity(MtgAdActivity.class, takeover.intent).setup();
        MtgAdActivity ad = controller.get();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.loading_container).getVisibility());
        View close = ad.findViewById(R.id.btn_close_ad);
        assertFalse(close.isShown());
        PublisherAdView adView = ReflectionHelpers.getField(ad, "mPublisherAdView");
        assertEquals(TAKEOVER_UNIT, adView.getAdUnitId());
        adView.getAdListener().onAdLoaded();
        assertEquals(View.GONE, ad.findViewById(R.id.loading_container).getVisibility());
        assertTrue(close.isShown());
        assertFalse(ad.isFinishing());
        close.performClick();
        assertTrue(ad.isFinishing());
        shadowOf(activity).receiveResult(takeover.intent, shadowOf(ad).getResultCode(), null);
        controller.pause().stop().destroy();

        advance(598);
        assertNull(startedForResult(activity, MtgAdActivity.class));
        advance(3);
        takeover = startedForResult(activity, MtgAdActivity.class);
        assertNotNull(takeover);

        // a loaded ad that the user closes (not the close button) ends the takeover too
        ad = Robolectric.buildActivity(MtgAdActivity.class, takeover.intent).setup().get();
        adView = ReflectionHelpers.getField(ad, "mPublisherAdView");
        adView.getAdListener().onAdLoaded();
        adView.getAdListener().onAdClosed();
        assertTrue(ad.isFinishing());
    }

    /** Launches the app, whose PlayerService starts AdService, which fetches the ad list. */
    private MtgMainActivity startApp() {
        MtgMainActivity activity = launchMain();
        runServiceCommands();
        idle(1500);
        return activity;
    }

    /** Goes back from the timeline to the live list, if it is open, and taps the station there. */
    private static void tapStation(MtgMainActivity activity, long stationId) {
        if (shownFragment(activity) instanceof SocialFeedListFragment) {
            activity.onBackPressed();
            idle(500);
        }
        tapLiveStation(activity, stationId);
        idle(2000);
    }

    /** The last activity of this class that the app started for a result since the last call, or null. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult found = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (new ComponentName(activity, type).equals(started.intent.getComponent())) {
                found = started;
            }
        }
        return found;
    }

    /**
     * Brings up the preroll activity as started; IMA loads nothing here, so its ad ends (all ads completed) or fails (an
     * empty VAST) through the activity's own IMA listeners. Hands its result back to the app and returns it.
     */
    private static int showPreroll(MtgMainActivity activity, ShadowActivity.IntentForResult started, boolean ends) {
        ActivityController<MtgVideoAdActivity> controller = Robolectric.buildActivity(MtgVideoAdActivity.class, started.intent).setup();
        MtgVideoAdActivity video = controller.get();
        assertFalse(video.isFinishing());
        if (ends) {
            video.onAdEvent(new AdEvent() {
                @Override
                public AdEventType getType() {
                    return AdEventType.ALL_ADS_COMPLETED;
                }

                @Override
                public com.google.ads.interactivemedia.v3.api.Ad getAd() {
                    return null;
                }

                @Override
                public Map<String, String> getAdData() {
                    return null;
                }
            });
        } else {
            video.onAdError(new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ads in the VAST response");
                }

                @Override
                public Object getUserRequestContext() {
                    return null;
                }
            });
        }
        assertTrue(video.isFinishing());
        int result = shadowOf(video).getResultCode();
        shadowOf(activity).receiveResult(started.intent, result, null);
        controller.pause().stop().destroy();
        idle(2000);
        return result;
    }

    /** Runs the main looper on for these seconds, as the ad timers count. */
    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

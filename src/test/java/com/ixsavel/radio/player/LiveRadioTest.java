package com.ixsavel.radio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.helpers.DataHolder;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.receivers.PlayerReceiver;
import com.ixsavel.radio.widgets.RadioPlayerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * Live radio through PlayerService, against the stand-in backend serving the stations' stream.mp3 as a Shoutcast live
 * stream (stubs/data/live.json in a copy of the data), which does not end after the file's 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest extends AppTestSupport {

    private static final String ICY_TITLE = "Port 8080 - Loopback";

    private final Context app = RuntimeEnvironment.getApplication();
    private final StreamModel model = MtgRadioApplication.getApplication().getStreamModel();
    private File data;
    private final List<PlayerReceiver.PlayerState> states = new ArrayList<>();
    /** Held here: PlayerReceiver keeps its listener weakly. */
    private final PlayerReceiver.OnPlayerStateChangedListener stateListener = new PlayerReceiver.OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChanged(PlayerReceiver.PlayerState state) {
            states.add(state);
        }

        @Override
        public void onPlayLiveChannel(long channelId) {
        }
    };

    @Before
    public void serveLiveStreams() throws Exception {
        data = backendOnDataCopy();
        write("live.json", "{\"stream.mp3\": \"" + ICY_TITLE + "\"}");
    }

    @Test
    public void tapOnALiveStationPlaysItsDecoratedLiveStreamAndThePanelShowsIt() {
        MtgMainActivity activity = launchMain();
        new PlayerReceiver(stateListener).doRegister(app);

        tapLiveStation(activity, 1);
        idle(2000);

        assertEquals(PlayerMode.LIVE, model.getCurrStreamType());
        assertEquals(1, model.getCurrentItemId());
        assertTrue(startedServices().contains(PlayerService.class.getName()));
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        List<StandInServer.Request> audio = backend.getRequests("/audio/stream.mp3");
        assertEquals(1, audio.size());
        assertEquals("com.ixsavel.radio", audio.get(0).param("aw_0_req.bundleId"));
        assertNotNull(audio.get(0).param("aw_0_1st.version"));
        assertTrue(states.contains(PlayerReceiver.PlayerState.ON_CONNECTING));
        assertTrue(states.indexOf(PlayerReceiver.PlayerState.ON_PLAY) > states.indexOf(PlayerReceiver.PlayerState.ON_CONNECTING));
        assertTrue(((ToggleButton) activity.findViewById(R.id.player_topbar_play_pause)).isChecked());
        assertEquals("Morning Rock", panelText(activity, R.id.radioplayer_title));
        assertEquals("The Stand-ins - Local Host", panelText(activity, R.id.radioplayer_subtitle));
    }

    @Test
    public void panelSwipeAndBroadcastsControlTheLiveStream() {
        MtgMainActivity activity = launchMain();
        new PlayerReceiver(stateListener).doRegister(app);
        ToggleButton play = activity.findViewById(R.id.player_topbar_play_pause);
        tapLiveStation(activity, 1);
        idle(2000);

        swipeLeft(activity.findViewById(R.id.radioplayer_viewpager));
        idle(2000);
        assertEquals(2, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertEquals(2, backend.getRequests("/audio/stream.mp3").size());

        play.performClick();
        idle(1000);
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        assertFalse(play.isChecked());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        play.performClick();
        idle(2000);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertTrue(play.isChecked());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(3, backend.getRequests("/audio/stream.mp3").size());

        broadcast("PlayerService.NEXT");
        idle(2000);
        assertEquals(1, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        broadcast("PlayerService.PREVIOUS");
        idle(2000);
        assertEquals(2, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        broadcast("PlayerService.STOP");
        idle(1000);
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        assertFalse(play.isChecked());
        broadcast("PlayerService.RESUME");
        idle(2000);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertTrue(play.isChecked());
        assertEquals(6, backend.getRequests("/audio/stream.mp3").size());

        broadcast("PlayerService.QUIT");
        idle(500);
        assertTrue(shadowOf(playerService).isForegroundStopped());
        assertTrue(shadowOf(playerService).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsSendTheCommands() {
        MtgMainActivity activity = launchMain();
        tapLiveStation(activity, 1);
        idle(2000);

        Notification notification = shadowOf(playerService).getLastForegroundNotification();
        assertEquals("The Stand-ins", text(notification.contentView, R.id.radioStation));
        assertEquals("Local Host", text(notification.contentView, R.id.artistSong));
        assertEquals("The Stand-ins", text(notification.bigContentView, R.id.radioStation));
        assertEquals("Local Host", text(notification.bigContentView, R.id.artistSong));

        click(notification.bigContentView, R.id.playpause);
        idle(1000);
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        click(shadowOf(playerService).getLastForegroundNotification().contentView, R.id.playpause);
        idle(2000);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertEquals(2, backend.getRequests("/audio/stream.mp3").size());
        click(shadowOf(playerService).getLastForegroundNotification().bigContentView, R.id.next);
        idle(2000);
        assertEquals(2, model.getCurrentItemId());
        click(shadowOf(playerService).getLastForegroundNotification().bigContentView, R.id.prev);
        idle(2000);
        assertEquals(1, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        click(shadowOf(playerService).getLastForegroundNotification().contentView, R.id.close);
        idle(500);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void mediaKeysReachThePlayer() {
        MtgMainActivity activity = launchMain();
        tapLiveStation(activity, 1);
        idle(2000);

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        idle(1000);
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        idle(2000);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        idle(2000);
        assertEquals(2, model.getCurrentItemId());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        idle(2000);
        assertEquals(1, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
    }

    @Test
    public void audioFocusLossHeadsetBluetoothAndNetworkLossStopTheLiveStream() {
        MtgMainActivity activity = launchMain();
        new PlayerReceiver(stateListener).doRegister(app);
        ToggleButton play = activity.findViewById(R.id.player_topbar_play_pause);
        tapLiveStation(activity, 1);
        idle(2000);

        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(500);
        assertEquals(PlayerHelper.State.STOPPED, model.getCurrentState());
        assertFalse(play.isChecked());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(2000);
        assertEquals(PlayerHelper.State.PLAYING, model.getCurrentState());
        assertTrue(play.isChecked());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(500);
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        broadcast("PlayerService.RESUME");
        idle(2000);
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        idle(500);
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        broadcast("PlayerService.RESUME");
        idle(2000);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);
        assertFalse(states.contains(PlayerReceiver.PlayerState.ON_OFFLINE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        idle(500);
        assertTrue(states.contains(PlayerReceiver.PlayerState.ON_OFFLINE));
        assertEquals(PlayerHelper.State.STOPPED, playerService.getCurrentState());
        assertFalse(play.isChecked());
    }

    /**
     * Enters where MtgExoplayer reports the stream's ICY title: under the JVM, HttpURLConnection keys response headers
     * as sent and the JDK server sends "Icy-metaint", so ExoPlayer (which looks up "icy-metaint") reads no ICY
     * metadata here; on Android the header lookup ignores case and the stand-in's live stream carries the title.
     */
    @Test
    public void icyTitleOfTheStreamRefreshesTheStationsAndPushesItsTimelineContent() throws Exception {
        List<Intent> pushed = new ArrayList<>();
        BroadcastReceiver timeline = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add(intent);
            }
        };
        // Talk Radio plays live too, and is a default favourite with Pop FM: the live list is Talk Radio, Pop FM, Rock FM
        replaceIn(new File(data, "channels.json"), "\"type\": \"catchup\"", "\"type\": \"playlist\"");
        replaceIn(new File(data, "settings.json"), "\"favourite_channels\": [\"2\"]", "\"favourite_channels\": [\"2\", \"3\"]");
        MtgMainActivity activity = launchMainAgain();
        LocalBroadcastManager.getInstance(app).registerReceiver(timeline, new IntentFilter("INTENT_ACTION_DATA_RECEIVED"));
        tapLiveStation(activity, 1);
        idle(2000);
        int stationRequests = backend.getRequests("/v2/channel").size();
        pushed.clear();

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("on_metadata_updated").putExtra("StreamTitle", ICY_TITLE));
        idle(2000);

        StandInServer.Request recent = null;
        for (StandInServer.Request request : backend.getRequests("/v2/timeline")) {
            if (request.param("recent") != null) {
                recent = request;
            }
        }
        assertNotNull(recent);
        assertEquals("1", recent.param("channel_id"));
        assertEquals(ICY_TITLE, new String(Base64.decode(recent.param("recent"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertTrue(backend.getRequests("/v2/channel").size() > stationRequests);
        assertFalse(pushed.isEmpty());
        ArtistContent content = (ArtistContent) DataHolder.getInstance().retrieve("content");
        assertEquals("Port 8080", content.getArtist());
        assertEquals("Loopback", content.getSong());
        assertEquals(1, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        // the refreshed stations keep the live list's order
        assertEquals(Arrays.asList(3L, 2L, 1L), model.getPayableItemsIds());
        broadcast("PlayerService.NEXT");
        idle(2000);
        assertEquals(3, model.getCurrentItemId());
    }

    @Test
    public void aFailingStreamTriesItsFallbackAndThenShowsTheErrorNotification() throws Exception {
        String channels = new String(Files.readAllBytes(new File(data, "channels.json").toPath()), StandardCharsets.UTF_8);
        String stream = "{\"url\": \"http://127.0.0.1:18080/audio/stream.mp3\", \"format\": \"MP3\"}";
        int first = channels.indexOf(stream);
        int second = channels.indexOf(stream, first + 1);
        write("channels.json", channels.substring(0, first)
                + "{\"url\": \"http://127.0.0.1:18080/audio/gone.aac\", \"format\": \"AAC\"}, " + stream
                + channels.substring(first + stream.length(), second)
                + "{\"url\": \"http://127.0.0.1:18080/img/150x150/logo-2.png\", \"format\": \"MP3\"}"
                + channels.substring(second + stream.length()));
        MtgMainActivity activity = launchMain();
        new PlayerReceiver(stateListener).doRegister(app);
        ToggleButton play = activity.findViewById(R.id.player_topbar_play_pause);

        tapLiveStation(activity, 1);
        // ExoPlayer retries a failing load 6 times, 0 to 5 s apart, before it reports the error
        idleUntil(20000, () -> !backend.getRequests("/audio/stream.mp3").isEmpty());
        idle(2000);
        assertFalse(backend.getRequests("/audio/gone.aac").isEmpty());
        assertEquals(1, backend.getRequests("/audio/stream.mp3").size());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());

        broadcast("PlayerService.NEXT");
        idle(2000);
        // past the 5 s in which PlayerService takes a stream that is still buffering for playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idle(500);
        assertEquals(2, model.getCurrentItemId());
        assertFalse(backend.getRequests("/img/150x150/logo-2.png").isEmpty());
        assertTrue(states.contains(PlayerReceiver.PlayerState.ON_ERROR));
        assertNotEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertFalse(play.isChecked());
        assertEquals(R.layout.notification_error_view,
                shadowOf(playerService).getLastForegroundNotification().contentView.getLayoutId());
    }

    @Test
    public void sleepTimerCountsDownOnThePanelStopsTheStreamAtZeroAndCancels() {
        MtgMainActivity activity = launchMain();
        new PlayerReceiver(stateListener).doRegister(app);
        TextView countdown = activity.findViewById(R.id.player_sleep_countdown);
        tapLiveStation(activity, 1);
        idle(2000);

        chooseSleepTime(activity, 1);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("10", countdown.getText().toString());
        chooseSleepTime(activity, 0);
        assertEquals("5", countdown.getText().toString());
        minutes(1);
        assertEquals("4", countdown.getText().toString());
        cancelSleepTimer(activity);
        assertEquals(View.GONE, countdown.getVisibility());
        minutes(5);
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());

        chooseSleepTime(activity, 0);
        minutes(4);
        assertEquals("1", countdown.getText().toString());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        minutes(1);
        idle(3000);
        assertNotEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());
        assertTrue(states.contains(PlayerReceiver.PlayerState.ON_STOP));
        assertEquals(View.GONE, countdown.getVisibility());
        assertFalse(((ToggleButton) activity.findViewById(R.id.player_topbar_play_pause)).isChecked());
    }

    /** Opens the panel's sleep dialog and picks the item at that index (0 = 5 min, 1 = 10 min). */
    private void chooseSleepTime(MtgMainActivity activity, int index) {
        activity.findViewById(R.id.player_sleep_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        idle(300);
        runServiceCommands();
        idle(300);
    }

    private void cancelSleepTimer(MtgMainActivity activity) {
        activity.findViewById(R.id.player_sleep_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        runServiceCommands();
        idle(300);
    }

    /** Lets minutes pass in one-second steps, the started services running. */
    private void minutes(int minutes) {
        for (int second = 0; second < minutes * 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            runServiceCommands();
            SystemClock.sleep(5);
        }
        idle(200);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** The text of a view of the panel's current page (the pager's child at its scroll position). */
    private static String panelText(MtgMainActivity activity, int id) {
        RadioPlayerViewPager pager = activity.findViewById(R.id.radioplayer_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return ((TextView) pager.getChildAt(i).findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError("no page in view");
    }

    private String text(RemoteViews views, int id) {
        return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    private void click(RemoteViews views, int id) {
        views.apply(app, new FrameLayout(app)).findViewById(id).performClick();
    }

    /** Hands a key press to the player's active media session, as the system's media session service does. */
    private void press(int key) {
        MediaSessionCompat session = ReflectionHelpers.getField(playerService, "mediaSession");
        Object callbackStub = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key));
            ReflectionHelpers.callInstanceMethod(callbackStub, "onMediaButton",
                    ClassParameter.from(String.class, "com.android.systemui"), ClassParameter.from(int.class, 1),
                    ClassParameter.from(int.class, 1000), ClassParameter.from(Intent.class, intent),
                    ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        }
    }
}

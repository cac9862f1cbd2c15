package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.dto.Editorial;
import com.ixsavel.radio.helpers.SocialClickListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTimelineTest extends AppTestSupport {

    /** A song block that the backend's timeline gains while the timeline is open. */
    private static final String NEW_SONG = "{\"block_type\": \"song\", \"block_id\": 5005, \"published_at\": \"now\", \"channel_id\": 1, "
            + "\"song\": {\"id\": 7003, \"artist_name\": \"The Stand-ins\", \"title\": \"Port Forward\", "
            + "\"artist\": {\"id\": 801, \"name\": \"The Stand-ins\"}}}";

    private MtgMainActivity activity;
    private SocialFeedListFragment timeline;

    @Test
    public void tapOnAStationOpensItsTimelineWithProgrammeHeaderAndACellForEachKindOfItem() {
        ListView feed = openTimeline(1);

        assertEquals("Rock FM", activity.getTitle().toString());
        List<StandInServer.Request> requests = backend.getRequests("/v2/timeline");
        assertEquals("1", requests.get(0).param("channel_id"));
        assertNull(requests.get(0).param("from"));
        View header = cell(feed, 0);
        assertEquals("Morning Rock", text(header, R.id.socialfeed_programheader_program_name));
        assertTrue(text(header, R.id.socialfeed_programheader_airtime).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        assertEquals("Stand-in Guitars", text(header, R.id.socialfeed_programheader_sponsored_text));
        assertTrue(image(header, R.id.socialfeed_programheader_stationlogo).endsWith("/logo-1.png"));
        assertTrue(image(timeline.getView(), R.id.socialfeed_programheader_now_playing).endsWith("/program.png"));
        int progress = ((ProgressBar) header.findViewById(R.id.socialfeed_programheader_progressbar)).getProgress();
        assertTrue("progress " + progress, progress >= 20 && progress <= 30);
        // the song with its artist info, social post and voting page; the host's post; the editorial
        View song = cell(feed, 1);
        assertEquals("The Stand-ins", text(song, R.id.socialfeed_header_artist_text));
        assertEquals("Local Host", text(song, R.id.socialfeed_header_song_text));
        assertEquals("A band that plays whatever the test asks for.", text(song, R.id.artistinfo_excerpt));
        assertEquals("Live on Rock FM right now!", text(song, R.id.socialitem_artistcontent_text));
        assertTrue(song.findViewById(R.id.socialsharing_like).isShown());
        View host = cell(feed, 2);
        assertEquals(activity.getString(R.string.timeline_header_from_studio), text(host, R.id.socialfeed_header_song_text));
        assertEquals("Call us now and win tickets!", text(host, R.id.socialitem_artistcontent_text));
        View editorial = cell(feed, 3);
        assertEquals("The best riffs of the week", text(editorial, R.id.socialfeed_header_artist_text));
        assertTrue(editorial.findViewById(R.id.socialsharing_dislike).isShown());
    }

    @Test
    public void anEmptyTimelineShowsTheEmptyState() throws Exception {
        File data = backendOnDataCopy();
        Files.write(new File(data, "timeline.json").toPath(), "[]".getBytes());

        ListView feed = openTimeline(1);

        View noData = timeline.getView().findViewById(R.id.NoDataState);
        assertTrue(noData.isShown());
        assertEquals(activity.getString(R.string.error_empty_content_error), text(noData, R.id.StateText));
        assertEquals(View.GONE, feed.getVisibility());
    }

    @Test
    public void anArtistWithoutAnImageShowsTheImageOfTheProgrammeOnAir() throws Exception {
        File file = new File(backendOnDataCopy(), "timeline.json");
        replaceIn(file, "{\"src\": \"artist.png\"}", "{\"src\": \"\"}");

        ListView feed = openTimeline(1);

        View artistInfo = (View) cell(feed, 1).findViewById(R.id.artistinfo_excerpt).getParent();
        assertTrue(image(artistInfo, R.id.artistinfo_image).endsWith("/program.png"));
    }

    @Test
    public void scrollingToTheEndLoadsThePreviousHourWindowByWindow() {
        ListView feed = openTimeline(1);

        cell(feed, feed.getCount() - 1);
        idle(1000);
        cell(feed, feed.getCount() - 1);
        idle(1000);

        // one hour before the oldest post each time: the editorial 20 minutes ago, then the song 70 minutes ago
        List<String> windows = new ArrayList<>();
        for (StandInServer.Request request : backend.getRequests("/v2/timeline")) {
            String window = request.param("from") + " " + request.param("to");
            if (request.param("from") != null && !windows.contains(window)) {
                windows.add(window);
            }
        }
        assertEquals(windows.toString(), 2, windows.size());
        assertWindow(windows.get(0), 20);
        assertWindow(windows.get(1), 70);
        assertEquals(5, feed.getCount());
        assertEquals("Loopback", text(cell(feed, 4), R.id.socialfeed_header_song_text));
    }

    @Test
    public void aNewSongFromThePlayerShowsTheNewPostsBarAndATapPutsItOnTop() throws Exception {
        File data = backendOnDataCopy();
        ListView feed = openTimeline(1);
        cell(feed, 3);

        playNewSong(data);

        View bar = timeline.getView().findViewById(R.id.notification_layout);
        assertTrue(bar.isShown());
        assertEquals(activity.getString(R.string.timeline_notification_post) + " (1)", text(bar, R.id.notification_text));
        bar.performClick();
        idle(1000);
        assertFalse(bar.isShown());
        assertEquals(0, feed.getFirstVisiblePosition());
        assertEquals("Port Forward", text(feed.getChildAt(1), R.id.socialfeed_header_song_text));
    }

    @Test
    public void switchingStationInThePlayerSwitchesTheFeedAndItsTitle() {
        ListView feed = openTimeline(1);

        swipeLeft(activity.findViewById(R.id.radioplayer_viewpager));
        idle(3000);

        assertEquals("Pop FM", activity.getTitle().toString());
        List<StandInServer.Request> timelines = backend.getRequests("/v2/timeline");
        assertEquals("2", timelines.get(timelines.size() - 1).param("channel_id"));
        assertEquals("Loopback", text(cell(feed, 1), R.id.socialfeed_header_song_text));
    }

    @Test
    public void votesAndLikesGoToTheBackendForAClientRegisteredFirstAndTheCellsKeepThem() throws Exception {
        ListView feed = openTimeline(1);
        String startClientId = PreferenceManager.getDefaultSharedPreferences(activity).getString("client_id", "");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("client_id").commit();

        View song = cell(feed, 1);
        song.findViewById(R.id.socialsharing_like).performClick();
        idle(2000);
        View editorial = cell(feed, 3);
        editorial.findViewById(R.id.socialsharing_dislike).performClick();
        idle(2000);

        String clientId = PreferenceManager.getDefaultSharedPreferences(activity).getString("client_id", "");
        assertFalse(clientId.isEmpty() || clientId.equals(startClientId));
        JSONObject vote = new JSONObject(backend.getRequests("/v2/song/7001/vote").get(0).body);
        assertEquals(clientId, vote.getString("client_id"));
        assertEquals("up", vote.getString("direction"));
        assertEquals(1, vote.getLong("channel_id"));
        JSONObject dislike = new JSONObject(backend.getRequests("/v2/benchmark/901/dislike").get(0).body);
        assertEquals(clientId, dislike.getString("client_id"));
        assertEquals(activity.getString(R.string.vote_success_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) song.findViewById(R.id.socialsharing_like)).isChecked());
        assertTrue(((RadioButton) editorial.findViewById(R.id.socialsharing_dislike)).isChecked());
        assertEquals("up", ((ArtistContent) feed.getItemAtPosition(1)).getVote());
        assertEquals("false", ((Editorial) feed.getItemAtPosition(3)).getLike());
    }

    @Test
    public void aLikeAfterANewPostMovedTheCellsDownIsKeptByTheLikedItem() throws Exception {
        File data = backendOnDataCopy();
        ListView feed = openTimeline(1);
        cell(feed, 3);
        playNewSong(data);

        cell(feed, 4).findViewById(R.id.socialsharing_like).performClick();
        idle(2000);

        assertEquals(1, backend.getRequests("/v2/benchmark/901/like").size());
        assertEquals("true", ((Editorial) feed.getItemAtPosition(4)).getLike());
    }

    @Test
    public void shareButtonOffersTheChooserWithTheSongsMessageAndUrl() {
        ListView feed = openTimeline(1);

        cell(feed, 1).findViewById(R.id.socialsharing_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Now on Rock FM: The Stand-ins - Local Host", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://127.0.0.1:18080/share/song/7001", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void tapOnASocialPostOpensItsLinkInTheWebViewDialog() {
        ListView feed = openTimeline(1);

        View post = (View) cell(feed, 1).findViewById(R.id.socialitem_timeline_post_layout).getParent();
        post.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SocialClickListener.WebViewDialog);
        assertTrue(dialog.isShowing());
        WebView webView = dialog.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:18080/post/1", shadowOf(webView).getLastLoadedUrl());
    }

    /** Launches the app and taps the station in the live list, which plays it and opens its timeline. */
    private ListView openTimeline(long stationId) {
        activity = launchMain();
        tapLiveStation(activity, stationId);
        idle(3000);
        timeline = (SocialFeedListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_main_fragment);
        return timeline.getView().findViewById(R.id.socialfeed_listview);
    }

    /**
     * The station plays a new song: the backend's timeline (in the data folder) gets it, and the player hears its ICY
     * title in the stream, which it broadcasts as MtgExoplayer does.
     */
    private void playNewSong(File data) throws Exception {
        File file = new File(data, "timeline.json");
        String blocks = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), blocks.replaceFirst("\\[", "[" + NEW_SONG + ",").getBytes(StandardCharsets.UTF_8));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("on_metadata_updated").putExtra("StreamTitle", "The Stand-ins - Port Forward"));
        idle(2000);
    }

    /** The row of the list at the position (0 is the programme header), scrolled to as a finger would. */
    private static View cell(ListView feed, int position) {
        feed.setSelection(position);
        idle(300);
        return feed.getChildAt(position - feed.getFirstVisiblePosition());
    }

    /** The window "from to" (UTC) is the hour before the post that was published minutesAgo. */
    private static void assertWindow(String window, int minutesAgo) {
        String[] fromTo = window.split(" ");
        LocalDateTime from = LocalDateTime.parse(fromTo[0]);
        LocalDateTime to = LocalDateTime.parse(fromTo[1]);
        assertEquals(window, Duration.ofHours(1).minusSeconds(1), Duration.between(from, to));
        long postAgo = Duration.between(to.toInstant(ZoneOffset.UTC), Instant.now()).getSeconds() - 1;
        assertTrue(window, Math.abs(postAgo - minutesAgo * 60) < 60);
    }

    /** The address of the image that a Fresco view shows. */
    private static String image(View parent, int id) {
        String controller = String.valueOf(((SimpleDraweeView) parent.findViewById(id)).getController());
        return controller.replaceFirst("(?s).*ImageRequest\\{uri=([^,]*),.*", "$1");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

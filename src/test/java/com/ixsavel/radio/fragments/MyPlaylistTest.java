package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.player.PlayerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPlaylistTest extends AppTestSupport {

    @Test
    public void favouritesAreAddedRemovedListedAsTheBackendConfirmsAndEditedAway() throws Exception {
        File contents = new File(backendOnDataCopy(), "contents.json");
        MtgMainActivity activity = launchMainAgain();
        ListView drawer = activity.findViewById(R.id.main_drawer_list);

        tapRow(drawer, 0);
        assertTrue(shownFragment(activity) instanceof FavoritesFragment);
        assertEmptyState(activity);

        tapRow(drawer, 1);
        GridView podcasts = selectListenTab(activity, "Podcasts").getView().findViewById(R.id.podcasts_grid);
        tapRow(podcasts, 0);
        ListView episodes = shownFragment(activity).getView().findViewById(R.id.listView);
        favourite(episodes, 1); // 202
        favourite(episodes, 2); // 201
        favourite(episodes, 3); // 200
        favourite(episodes, 3); // 200 again: removed
        favourite(episodes, 3); // 200 once more
        // 201 is withdrawn from the backend
        replaceIn(contents, "\"id\": 201", "\"id\": 9999");

        tapRow(drawer, 0);
        ListView playlist = shownFragment(activity).getView().findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < playlist.getAdapter().getCount(); i++) {
            ProgramItem item = (ProgramItem) playlist.getAdapter().getItem(i);
            rows.add(item.getId() + ":" + item.getValid());
        }
        assertEquals(Arrays.asList("202:1", "201:null", "200:1"), rows);

        // a tap plays the confirmed favourites from the tapped one; 202 has no image of its own
        StreamModel model = MtgRadioApplication.getApplication().getStreamModel();
        tapRow(playlist, 2);
        idleUntil(5000, () -> playerService.getCurrentState() == PlayerHelper.State.PLAYING);
        assertEquals(Arrays.asList(202L, 200L), model.getPayableItemsIds());
        assertEquals(200, model.getCurrentItemId());
        MtgRadioApplication.getAppContext().sendBroadcast(new Intent("PlayerService.PREVIOUS"));
        idleUntil(3000, () -> model.getCurrentItemId() != 200);
        idleUntil(5000, () -> playerService.getCurrentState() == PlayerHelper.State.PLAYING);
        assertEquals(202, model.getCurrentItemId());
        assertEquals(PlayerHelper.State.PLAYING, playerService.getCurrentState());

        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_edit));
        assertEquals("OK", menu.findItem(R.id.action_edit).getTitle().toString());
        playlist.getAdapter().getView(0, null, playlist).findViewById(R.id.episodes_list_item_remove).performClick();
        playlist.getAdapter().getView(0, null, playlist).findViewById(R.id.episodes_list_item_remove).performClick();
        playlist.getAdapter().getView(0, null, playlist).findViewById(R.id.episodes_list_item_remove).performClick();
        idle(500);
        assertEquals(0, playlist.getAdapter().getCount());
        assertEmptyState(activity);

        tapRow(drawer, 0);
        assertEmptyState(activity);
    }

    private static void favourite(ListView episodes, int position) {
        episodes.getAdapter().getView(position, null, episodes).findViewById(R.id.episodes_list_item_favourite).performClick();
    }

    private static void assertEmptyState(MtgMainActivity activity) {
        View empty = shownFragment(activity).getView().findViewById(R.id.NoFavoriteDataState);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.favorites_empty_content_error),
                ((TextView) empty.findViewById(R.id.StateText)).getText().toString());
    }
}

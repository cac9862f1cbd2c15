package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EpisodeListTest extends AppTestSupport {

    @Test
    public void episodesAreNewestFirstWithThePlayedPositionFromTheLocalDatabase() throws Exception {
        replaceIn(new File(backendOnDataCopy(), "contents.json"), "\"id\": 9202, \"path\": \"http://127.0.0.1:18080/audio/episode.mp3\", \"duration\": 20",
                "\"id\": 9202, \"path\": \"http://127.0.0.1:18080/audio/episode.mp3\", \"duration\": 3700");
        MtgMainActivity activity = launchMainAgain();
        // positions as PlayerService saves them: ms played, -1 once played to the end
        MtgRadioApplication.getApplication().getDatabase().insertOrUpdate("201", "5000");
        MtgRadioApplication.getApplication().getDatabase().insertOrUpdate("200", "-1");

        GridView podcasts = selectListenTab(activity, "Podcasts").getView().findViewById(R.id.podcasts_grid);
        tapRow(podcasts, 0);

        ListView episodes = shownFragment(activity).getView().findViewById(R.id.listView);
        ListAdapter rows = episodes.getAdapter();
        assertEquals(1 + 3, rows.getCount());
        assertRow(rows, episodes, 1, "Bonus: Q&A", View.INVISIBLE, 0);
        assertRow(rows, episodes, 2, "Episode 2: Localhost", View.VISIBLE, 25);
        assertRow(rows, episodes, 3, "Episode 1: Hello world", View.VISIBLE, 100);
        assertEquals("61:40 min", ((TextView) rows.getView(1, null, episodes).findViewById(R.id.episodes_list_item_duration)).getText().toString());

        // back from playing an episode, the list marks it
        tapRow(episodes, 1);
        shownFragment(activity).getView().findViewById(R.id.full_play_button).performClick();
        idle(2000);
        activity.onBackPressed();
        idle(1000);
        ListView shown = shownFragment(activity).getView().findViewById(R.id.listView);
        assertEquals(1, shown.getCheckedItemPosition());
        View marked = shown.getChildAt(1 - shown.getFirstVisiblePosition());
        assertEquals(activity.getColor(R.color.listItemPressed), ((ColorDrawable) marked.getBackground().getCurrent()).getColor());
    }

    private static void assertRow(ListAdapter rows, ListView list, int position, String name, int progressVisibility, int progress) {
        View row = rows.getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.episodes_list_item_name)).getText().toString());
        ProgressBar played = row.findViewById(R.id.episodes_list_item_progress);
        assertEquals(progressVisibility, played.getVisibility());
        assertEquals(progress, played.getProgress());
    }
}

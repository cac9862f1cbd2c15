package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ProgrammesTest extends AppTestSupport {

    @Test
    public void programmesAToZOpenSubProgrammesOrEpisodesAndThePodcastTabIsAGrid() {
        MtgMainActivity activity = launchMainAgain();

        View podcasts = selectListenTab(activity, "Podcasts").getView();
        GridView grid = podcasts.findViewById(R.id.podcasts_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, podcasts.findViewById(R.id.listView).getVisibility());
        assertEquals(Arrays.asList("Tech Podcast", "History Podcast"), titles(grid.getAdapter()));

        ListView stations = selectListenTab(activity, "Listen again").getView().findViewById(R.id.listView);
        tapRow(stations, 1);
        StickyListHeadersListView programmes = shownFragment(activity).getView().findViewById(R.id.listView);
        // the stand-in serves Evening Talk first
        assertEquals(Arrays.asList("Call-in Hour", "Evening Talk"), titles(programmes.getAdapter()));
        View header = programmes.getAdapter().getHeaderView(1, null, programmes);
        assertEquals("E", ((TextView) header.findViewById(R.id.stickyheaderslistview_header_textview)).getText().toString());

        tapRow(programmes.getWrappedList(), 1);
        StickyListHeadersListView subProgrammes = shownFragment(activity).getView().findViewById(R.id.listView);
        // its children, and itself as a leaf for its own episodes
        assertEquals(Arrays.asList("Evening Talk", "Evening Talk: Culture", "Evening Talk: Politics"),
                titles(subProgrammes.getAdapter()));

        tapRow(subProgrammes.getWrappedList(), 2);
        assertTrue(shownFragment(activity) instanceof EpisodeListFragment);
        assertEquals("Evening Talk: Politics", activity.getTitle().toString());
        ListView episodes = shownFragment(activity).getView().findViewById(R.id.listView);
        assertEquals(2, episodes.getAdapter().getCount() - episodes.getHeaderViewsCount());
    }

    private static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Category) adapter.getItem(i)).getTitle());
        }
        return titles;
    }
}

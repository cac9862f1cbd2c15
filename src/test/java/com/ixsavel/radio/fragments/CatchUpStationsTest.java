package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.RadioStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class CatchUpStationsTest extends AppTestSupport {

    @Test
    public void listenAgainListsTheCatchupStationsAndATapOpensTheStationsProgrammes() {
        MtgMainActivity activity = launchMainAgain();

        ListView stations = selectListenTab(activity, "Listen again").getView().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            names.add(((RadioStation) stations.getAdapter().getItem(i)).getName());
        }
        // live and catch-up stations of this app; not the playlist, podcast or other app's ones
        assertEquals(Arrays.asList("Rock FM", "Talk Radio"), names);

        tapRow(stations, 1);

        assertTrue(shownFragment(activity) instanceof ProgramsListFragment);
        assertEquals("Talk Radio", activity.getTitle().toString());
        StickyListHeadersListView programmes = shownFragment(activity).getView().findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < programmes.getAdapter().getCount(); i++) {
            titles.add(((Category) programmes.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Call-in Hour", "Evening Talk"), titles);
    }
}

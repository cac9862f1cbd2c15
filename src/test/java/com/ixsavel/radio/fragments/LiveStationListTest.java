package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class LiveStationListTest extends AppTestSupport {

    @Test
    public void liveTabListsTheServedStationsWithProgrammeAndSong() {
        MtgMainActivity activity = launchMain();

        StationListFragment live = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StationListFragment) {
                live = (StationListFragment) fragment;
            }
        }
        StickyListHeadersListView list = live.getView().findViewById(R.id.listView);
        StickyListHeadersAdapter adapter = list.getAdapter();
        FrameLayout parent = new FrameLayout(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            rows.add(((TextView) row.findViewById(R.id.station_program_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.station_current_song)).getText());
        }
        // the live and playlist stations of this app: Rock FM (programme and song), Pop FM (song, no programme)
        Collections.sort(rows);
        assertEquals(Arrays.asList(" | Port 8080 - Loopback", "Morning Rock | The Stand-ins - Local Host"), rows);
    }
}

package com.ixsavel.radio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.fragments.StationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class FavouriteChannelsTest extends AppTestSupport {

    @Test
    public void chosenFavouritesComeFirstInTheLiveListInTheOrderChosen() {
        MtgMainActivity activity = launchMainAgain();
        StickyListHeadersListView live = liveList(activity);
        // Pop FM is the backend's default favourite
        assertEquals(Arrays.asList("Pop FM:0", "Rock FM:1"), rows(live));

        live.getAdapter().getHeaderView(0, null, live).findViewById(R.id.tv_add_favourites).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        FavouritesSelectionActivity selection = Robolectric.buildActivity(FavouritesSelectionActivity.class, request.intent)
                .setup().get();
        ListView channels = selection.findViewById(R.id.channel_selection_listView);
        channels.getAdapter().getView(1, null, channels).performClick(); // Rock FM, after Pop FM
        selection.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle(500);

        assertEquals(Arrays.asList("Pop FM:0", "Rock FM:0"), rows(live));
    }

    private static StickyListHeadersListView liveList(MtgMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StationListFragment) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no live list");
    }

    /** name:header of each station (header 0 = favourites). */
    private static List<String> rows(StickyListHeadersListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((RadioStation) list.getAdapter().getItem(i)).getName() + ":" + list.getAdapter().getHeaderId(i));
        }
        return rows;
    }
}

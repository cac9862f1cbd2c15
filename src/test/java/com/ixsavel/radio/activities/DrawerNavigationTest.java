package com.ixsavel.radio.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.enums.NavigationItem;
import com.ixsavel.radio.fragments.FavoritesFragment;
import com.ixsavel.radio.fragments.ListeningsFragment;
import com.ixsavel.radio.fragments.MtgContactFragment;
import com.ixsavel.radio.fragments.MtgPrivacyPolicyFragment;
import com.ixsavel.radio.fragments.MtgReportBugFragment;
import com.ixsavel.radio.fragments.MtgSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest extends AppTestSupport {

    @Test
    public void eachItemOpensItsScreenOnAClearedBackStackAndIsHighlighted() throws Exception {
        File settings = new File(backendOnDataCopy(), "settings.json");
        MtgMainActivity activity = launchMainAgain();
        ListView drawer = activity.findViewById(R.id.main_drawer_list);
        assertEquals(Arrays.asList("my_playlist_fragment", "listen_fragment", "report_a_bug_fragment", "contact_fragment",
                "settings_fragment", "privacy_policy_fragment"), tags(drawer));

        List<Class<?>> screens = Arrays.asList(FavoritesFragment.class, ListeningsFragment.class, MtgReportBugFragment.class,
                MtgContactFragment.class, MtgSettingsFragment.class, MtgPrivacyPolicyFragment.class);
        for (int i = 0; i < screens.size(); i++) {
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            idle(500);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_main_fragment);
            assertEquals(screens.get(i), shown.getClass());
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            for (int j = 0; j < screens.size(); j++) {
                View indicator = drawer.getAdapter().getView(j, null, drawer).findViewById(R.id.drawer_selected_indicator);
                assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, indicator.getVisibility());
            }
        }

        // with neither catch-up nor podcasts, there is no on-demand playlist
        replaceIn(settings, "\"catchup_enabled\": 1", "\"catchup_enabled\": 0");
        replaceIn(settings, "\"podcast_channel\": 4", "\"podcast_channel\": null");
        drawer = launchMainAgain().findViewById(R.id.main_drawer_list);
        assertEquals(Arrays.asList("listen_fragment", "report_a_bug_fragment", "contact_fragment",
                "settings_fragment", "privacy_policy_fragment"), tags(drawer));
    }

    private static List<String> tags(ListView drawer) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            tags.add(((NavigationItem) drawer.getAdapter().getItem(i)).getTag());
        }
        return tags;
    }
}

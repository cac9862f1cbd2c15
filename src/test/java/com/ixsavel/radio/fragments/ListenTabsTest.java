package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenTabsTest extends AppTestSupport {

    @Test
    public void tabsFollowTheServedCatchupAndPodcastSettings() throws Exception {
        File settings = new File(backendOnDataCopy(), "settings.json");
        String served = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);

        // each start shows the tabs of the settings that the start before it fetched and stored
        write(settings, served.replace("\"catchup_enabled\": 1", "\"catchup_enabled\": 0"));
        launchMain();
        write(settings, served.replace("\"podcast_channel\": 4", "\"podcast_channel\": null")
                .replace("\"catchup_enabled\": 1", "\"catchup_enabled\": 0"));
        MtgMainActivity podcastsOnly = launchMain();
        write(settings, served);
        MtgMainActivity neither = launchMain();
        MtgMainActivity both = launchMain();

        assertEquals(Arrays.asList("Live", "Podcasts"), tabs(podcastsOnly));
        assertEquals(ProgramsListFragment.class, page(podcastsOnly, 1).getClass());
        assertEquals(Collections.emptyList(), tabs(neither));
        assertEquals(1, ((ViewPager) neither.findViewById(R.id.listeningsPager)).getAdapter().getCount());
        assertEquals(Arrays.asList("Live", "Listen again", "Podcasts"), tabs(both));
        assertEquals(SimpleStationListFragment.class, page(both, 1).getClass());
        assertEquals(ProgramsListFragment.class, page(both, 2).getClass());
    }

    private static List<String> tabs(MtgMainActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; tabLayout.getVisibility() == View.VISIBLE && i < tabLayout.getTabCount(); i++) {
            tabs.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return tabs;
    }

    private static Object page(MtgMainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.listeningsPager);
        return ((ListeningsFragment.SectionsPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

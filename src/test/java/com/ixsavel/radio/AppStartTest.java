package com.ixsavel.radio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.widgets.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void launcherStartsThroughTheApplicationWithDrawerListenScreenAndCollapsedPanel() {
        MtgMainActivity activity = launchMain();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MtgRadioApplication);
        ListView drawer = activity.findViewById(R.id.main_drawer_list);
        assertTrue(drawer.getAdapter().getCount() > 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_main_fragment));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.main_sliding_up_panel);
        assertFalse(panel.isExpanded());
        assertFalse(activity.isPlayerExpanded());
    }
}

package com.ixsavel.radio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.enums.NavigationItem;
import com.ixsavel.radio.widgets.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Launches the app as its manifest joins it, against the stand-in backend, and prints what the first screen
 * shows (run it alone: mvn test -Dtest=AppStartTest).
 */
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

        StringBuilder screen = new StringBuilder("First screen: " + activity.getTitle() + "\n");
        texts(activity.findViewById(R.id.main_main_fragment), "  ", screen);
        screen.append("Drawer (closed):\n");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            screen.append("  ").append(activity.getString(((NavigationItem) drawer.getAdapter().getItem(i)).getStringRes())).append("\n");
        }
        screen.append("Player panel: collapsed\n");
        Intent next = shadowOf(activity).peekNextStartedActivity();
        screen.append("Then opens: ").append(next == null ? "-" : next.getComponent().getShortClassName()).append("\n");
        System.out.print(screen);

        // turned, the activity before leaves no receiver of stream updates behind
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers");
        Object before = ReflectionHelpers.getField(activity, "mStreamUpdateReceiver");
        assertTrue(receivers.containsKey(before));
        MtgMainActivity turned = recreateMain();
        assertFalse(receivers.containsKey(before));
        assertTrue(receivers.containsKey(ReflectionHelpers.getField(turned, "mStreamUpdateReceiver")));
    }

    /** The texts of the shown views under the given one, one a line. */
    private static void texts(View view, String indent, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }
}

package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppTestSupport {

    @Test
    public void contactAndPrivacyPolicyLoadTheSettingsUrlsWithTheirPlaceholdersFilled() {
        MtgMainActivity activity = launchMainAgain();

        assertEquals("http://127.0.0.1:18080/contact?channel=lugnafavoriter&platform=android&version=4.6.7",
                openFromDrawer(activity, 3));
        assertEquals("http://127.0.0.1:18080/privacy?platform=android&version=4.6.7", openFromDrawer(activity, 5));
    }

    /** Opens the drawer item at the position, and gives the URL that its web screen loaded. */
    private static String openFromDrawer(MtgMainActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.main_drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle(500);
        WebView webView = activity.getSupportFragmentManager().findFragmentById(R.id.main_main_fragment)
                .getView().findViewById(R.id.wv_form);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        return shadowOf(webView).getLastLoadedUrl();
    }
}

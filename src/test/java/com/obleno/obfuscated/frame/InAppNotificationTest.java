package com.obleno.obfuscated.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.obfuscated.interactive4.InteractiveAdController;
import com.obleno.sdk.OblenoAdEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app notification of an interactive ad: a dialog over the app with the title, media, text and buttons of
 * the ad's params, shown once its media has loaded; a button fires its tracking event and runs its action.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppNotificationTest extends InteractiveAdsTestSupport {

    @Test
    public void dialogShowsTheAdAndRunsTheActionOfTheTappedButton() throws Exception {
        // zone 22: an offer with an image, two buttons and a layout
        startAdBreak(22, 30000);
        InAppNotificationDialog dialog = shownDialog();
        assertTrue(await(3000, () -> tracked("displayed").size() == 1));
        assertEquals("Summer offer", dialog.titleView.getText().toString());
        assertEquals("Two tickets for the price of one", dialog.textView.getText().toString());
        assertEquals(1, views(dialog.companionView, ImageView.class).size());
        List<Button> buttons = views(dialog.rootLayout, Button.class);
        assertEquals(2, buttons.size());
        assertEquals("Get it", buttons.get(0).getText().toString());
        assertEquals("No thanks", buttons.get(1).getText().toString());

        buttons.get(0).performClick();
        assertTrue(await(3000, () -> tracked("button1").size() == 1));
        assertTrue(await(2000, () -> adEvents.contains(OblenoAdEvent.AdEventType.INTERACTION_DETECTED)));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals("http://www.example.com/summer-offer", offer.getDataString());
        assertTrue(await(2000, () -> !dialog.isShowing()));
        assertTrue(controller().detectors.isEmpty());
    }

    @Test
    public void dialogWithoutButtonsShowsTheDismissButton() throws Exception {
        // zone 23: a notice with a title and an image only
        startAdBreak(23, 30000);
        InAppNotificationDialog dialog = shownDialog();
        List<Button> buttons = views(dialog.rootLayout, Button.class);
        assertEquals(1, buttons.size());
        assertEquals("Dismiss", buttons.get(0).getText().toString());

        buttons.get(0).performClick();
        assertTrue(await(3000, () -> tracked("button1").size() == 1));
        assertTrue(await(2000, () -> !dialog.isShowing()));
        assertFalse(adEvents.contains(OblenoAdEvent.AdEventType.AD_SKIPPED));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private InAppNotificationDialog shownDialog() throws Exception {
        InteractiveAdController detector = (InteractiveAdController) controller().detectors.get(0);
        assertTrue(await(3000, () -> detector.getSession() != null && detector.getSession().isShowing()));
        return detector.getSession();
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}

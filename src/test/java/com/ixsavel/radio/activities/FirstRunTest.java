package com.ixsavel.radio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppTestSupport {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void aNewInstallGoesThroughTutorialLocationAndSettingsOnce() {
        // first start: the tutorial (with the listen-again page, catch-up being on), then the location request
        MtgMainActivity first = launchMain();
        ShadowActivity.IntentForResult tutorial = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(MtgTutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        MtgTutorialActivity tutorialActivity = Robolectric.buildActivity(MtgTutorialActivity.class, tutorial.intent).setup().get();
        ViewPager pages = tutorialActivity.findViewById(R.id.tutorial_viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        Button next = tutorialActivity.findViewById(R.id.tutorial_next_button);
        while (!tutorialActivity.isFinishing()) {
            next.performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(tutorialActivity).getResultCode());
        shadowOf(first).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
        assertArrayEquals(LOCATION, shadowOf(first).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        first.onRequestPermissionsResult(52, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // the answer to a request made on returning from another screen does not open the settings; the next
        // start does, while consent and user data are still to be asked
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MtgMainActivity second = launchMain();
        Intent settingsIntent = shadowOf(second).getNextStartedActivity();
        assertEquals(MtgSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        MtgSettingsActivity settings = Robolectric.buildActivity(MtgSettingsActivity.class, settingsIntent).setup().get();
        ((CheckBox) settings.findViewById(R.id.settings_share_data)).setChecked(true);
        ((EditText) settings.findViewById(R.id.settings_age)).setText("34");
        ((RadioButton) settings.findViewById(R.id.settings_gender_female)).setChecked(true);
        ((EditText) settings.findViewById(R.id.settings_location)).setText("Stockholm");
        settings.findViewById(R.id.settings_save).performClick();
        assertTrue(settings.isFinishing());
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(settings);
        User user = preferences.getUser();
        assertEquals(34, user.getAge());
        assertEquals("female", user.getGender());
        assertEquals("Stockholm", user.getLocation());
        assertFalse(preferences.shouldShowShareUserDataConsent());
        assertFalse(preferences.shouldRequestUserData());

        // later starts show none of it
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MtgMainActivity third = launchMain();
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void anOldUserSeesOnlyTheSleepModePage() {
        // a user of an older version: the tutorial was shown before the sleep-mode page existed
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setTutorialFlag(true);

        MtgMainActivity activity = launchMain();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(MtgTutorialActivity.INTENT_OLD_USER, false));
        MtgTutorialActivity tutorial = Robolectric.buildActivity(MtgTutorialActivity.class, intent).setup().get();
        ViewPager pages = tutorial.findViewById(R.id.tutorial_viewpager);
        assertEquals(1, pages.getAdapter().getCount());
        TextView title = (TextView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        assertEquals(tutorial.getString(R.string.tutorial_third_title), title.getText().toString());
    }
}

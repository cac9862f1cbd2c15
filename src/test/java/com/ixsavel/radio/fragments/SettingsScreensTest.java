package com.ixsavel.radio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixsavel.radio.AppTestSupport;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends AppTestSupport {

    @Test
    public void settingsShowAndChangeTheStoredUserAndReportABugSendsTheReport() {
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        preferences.setUser(new User(34, "female", "Stockholm", 0, 0));
        MtgMainActivity activity = launchMain();

        View settings = openFromDrawer(activity, 3);
        CheckBox share = settings.findViewById(R.id.settings_share_data);
        EditText age = settings.findViewById(R.id.settings_age);
        assertTrue(share.isChecked());
        assertEquals("34", age.getText().toString());
        assertEquals(R.id.settings_gender_female, ((RadioGroup) settings.findViewById(R.id.settings_gender)).getCheckedRadioButtonId());
        assertEquals("Stockholm", ((EditText) settings.findViewById(R.id.settings_location)).getText().toString());
        age.setText("35");
        settings.findViewById(R.id.settings_save).performClick();
        assertEquals(35, preferences.getUser().getAge());
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        share.setChecked(false);
        assertFalse(age.isEnabled());
        settings.findViewById(R.id.settings_save).performClick();
        assertEquals(0, preferences.getUser().getAge());
        assertEquals("", preferences.getUser().getLocation());

        View report = openFromDrawer(activity, 1);
        ((EditText) report.findViewById(R.id.report_bug_description)).setText("The stream stops after a minute");
        report.findViewById(R.id.report_bug_send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Bug report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The stream stops after a minute\n\nRadio 4.6.7\nAndroid "));
    }

    /** Opens the drawer item at the position (a new install has no "My playlist"), and gives its screen. */
    private static View openFromDrawer(MtgMainActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.main_drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle(500);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_main_fragment).getView();
    }
}

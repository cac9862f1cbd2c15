package com.ixsavel.radio.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.radio.R;
import com.ixsavel.radio.fragments.MtgSettingsFragment;

/**
 * Asked on the first runs, until the listener has answered: the consent to share data and the
 * listener's profile (the settings screen of the drawer, in its own activity).
 */
public class MtgSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, MtgSettingsFragment.newInstance())
                    .commit();
        }
    }
}

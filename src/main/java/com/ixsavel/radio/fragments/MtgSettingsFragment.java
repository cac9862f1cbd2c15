package com.ixsavel.radio.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgSettingsActivity;
import com.ixsavel.radio.analytics.AnalyticsManager;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.model.User;

/**
 * The listener's data settings: consent to share data for ads that suit the listener, and the
 * profile (age, gender, location) that is then added to the stream requests.
 */
public class MtgSettingsFragment extends MtgFragment {

    private static final String GENDER_FEMALE = "female";
    private static final String GENDER_MALE = "male";

    private SharedPreferenceHelper preferencesHelper;
    private CheckBox mShareDataCheckBox;
    private EditText mAgeEditText;
    private RadioGroup mGenderRadioGroup;
    private EditText mLocationEditText;

    public static MtgSettingsFragment newInstance() {
        return new MtgSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = new SharedPreferenceHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mShareDataCheckBox = view.findViewById(R.id.settings_share_data);
        mAgeEditText = view.findViewById(R.id.settings_age);
        mGenderRadioGroup = view.findViewById(R.id.settings_gender);
        mLocationEditText = view.findViewById(R.id.settings_location);
        Button saveButton = view.findViewById(R.id.settings_save);

        User user = preferencesHelper.getUser();
        boolean sharesData = user.getAge() != 0 || !user.getGender().isEmpty() || !user.getLocation().isEmpty();
        mShareDataCheckBox.setChecked(sharesData);
        if (user.getAge() != 0) {
            mAgeEditText.setText(String.valueOf(user.getAge()));
        }
        if (GENDER_FEMALE.equals(user.getGender())) {
            mGenderRadioGroup.check(R.id.settings_gender_female);
        } else if (GENDER_MALE.equals(user.getGender())) {
            mGenderRadioGroup.check(R.id.settings_gender_male);
        }
        mLocationEditText.setText(user.getLocation());
        enableUserData(sharesData);

        mShareDataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableUserData(isChecked);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        return view;
    }

    private void enableUserData(boolean enabled) {
        mAgeEditText.setEnabled(enabled);
        mLocationEditText.setEnabled(enabled);
        for (int i = 0; i < mGenderRadioGroup.getChildCount(); i++) {
            mGenderRadioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    private void saveSettings() {
        User user = new User();
        if (mShareDataCheckBox.isChecked()) {
            String ageText = mAgeEditText.getText().toString().trim();
            int age = TextUtils.isEmpty(ageText) ? 0 : Integer.parseInt(ageText);
            int genderId = mGenderRadioGroup.getCheckedRadioButtonId();
            String gender = genderId == R.id.settings_gender_female ? GENDER_FEMALE
                    : genderId == R.id.settings_gender_male ? GENDER_MALE : "";
            String location = mLocationEditText.getText().toString().trim();
            Location lastLocation = location.isEmpty() ? null : getLastKnownLocation();
            user = new User(age, gender, location,
                    lastLocation != null ? lastLocation.getLatitude() : 0,
                    lastLocation != null ? lastLocation.getLongitude() : 0);
        }
        preferencesHelper.setUser(user);
        preferencesHelper.disableDataConsentFlag();
        preferencesHelper.disableUserDataFlag();
        AnalyticsManager.getInstance(getActivity()).sendUserInfoEvent(user.getAge() != 0,
                !user.getGender().isEmpty(), !user.getLocation().isEmpty());

        if (getActivity() instanceof MtgSettingsActivity) {
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), R.string.settings_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return the device's last known position, or null without the location permission
     */
    private Location getLastKnownLocation() {
        Context context = getActivity();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public String getDrawerTag() {
        return SETTINGS_FRAGMENT_TAG;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_settings);
    }
}

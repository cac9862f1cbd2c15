/*
 * Hosts the app's main screen. It has a content area that swaps full-screen fragments, a
 * sliding-up player panel, and a navigation drawer whose clicks reset the back stack and open the
 * chosen screen. At creation it wires the stream and navigation receivers and opens the listening
 * screen from a deep link, a notification extra or a default. It also checks the device's client
 * registration and starts listening for clock changes. Each resume marks the activity active, then
 * uses cached or freshly fetched application settings either to block the app with a forced-update
 * dialog or to start the tutorial. The tutorial's result drives a location permission request, and
 * its answer may open the settings screen.
 */
package com.ixsavel.radio.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.NavigationDrawerListAdapter;
import com.ixsavel.radio.dto.Client;
import com.ixsavel.radio.dto.Settings;
import com.ixsavel.radio.enums.NavigationItem;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.fragments.EpisodeListFragment;
import com.ixsavel.radio.fragments.FavoritesFragment;
import com.ixsavel.radio.fragments.ListeningsFragment;
import com.ixsavel.radio.fragments.MtgContactFragment;
import com.ixsavel.radio.fragments.MtgPrivacyPolicyFragment;
import com.ixsavel.radio.fragments.MtgReportBugFragment;
import com.ixsavel.radio.fragments.MtgSettingsFragment;
import com.ixsavel.radio.fragments.ProgramsListFragment;
import com.ixsavel.radio.fragments.RadioPlayerFragment;
import com.ixsavel.radio.helpers.ApiUrlHelper;
import com.ixsavel.radio.helpers.NavigationReceiver;
import com.ixsavel.radio.model.Notification;
import com.ixsavel.radio.receivers.StreamUpdateReceiver;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;
import com.ixsavel.radio.widgets.SlidingUpPanelLayout;

import java.util.List;

/**
 * Also serves as the stream-update listener, keeping the latest update for callers to query, and
 * as the error listener for the settings request.
 */
public class MtgMainActivity extends BaseActivity implements ComponentCallbacks2, StreamUpdateReceiver.OnStreamUpdateListener, Response.ErrorListener {

    private static final String TAG = MtgMainActivity.class.getSimpleName();

    /**
     * The program and episode tags are looked up in manageBackButtons, while the listening screen
     * uses the literal "listen_fragment" tag throughout.
     */
    public static final String STATION_FRAGMENT_TAG = "stations_fragment";
    public static final String PROGRAM_FRAGMENT_TAG = "program_fragment";
    public static final String EPISODES_FRAGMENT_TAG = "episodes_fragment";
    public static final String SETTINGS_FRAGMENT_TAG = "settings_fragment";

    /**
     * Request code shared by both location permission requests; onRequestPermissionsResult does
     * not check it.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 52;
    /**
     * Used as the request code when the full tutorial is started for a result.
     */
    private static final int TUTORIAL_SHOWN_RESULT_OK = 2;

    private FragmentManager fm;

    /**
     * Application-wide service used for the settings, client info and client registration
     * requests.
     */
    StreamControlStationsServiceImpl stationService;

    /**
     * Registered in onCreate and unregistered in onPause only when the activity is finishing or
     * being recreated for a configuration change, so it keeps receiving updates while the activity
     * is merely paused.
     */
    private final StreamUpdateReceiver mStreamUpdateReceiver = new StreamUpdateReceiver(this);
    /**
     * Created in onCreate around the drawer adapter, registered in onResume and unregistered in
     * onPause for "FOCUSED_FRAGMENT" local broadcasts.
     */
    private NavigationReceiver mNavigationReceiver = null;

    /**
     * Most recent stream update; null until the first broadcast arrives.
     */
    private StreamUpdateReceiver.StreamUpdate mLastUpdate;

    private SlidingPanelListener mPanelSlideListener = new SlidingPanelListener();
    private DrawerItemClickListener mDrawerItemClickListener = new DrawerItemClickListener();
    /**
     * Set when onActivityResult starts a permission request, so the following
     * onRequestPermissionsResult skips opening settings; it is cleared after every result.
     */
    private boolean permissionRequestInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        stationService = MtgRadioApplication.getApplication().getStationService();
        mStreamUpdateReceiver.doRegister(this);

        // Without catch-up or podcast streams, the first navigation item is removed before the
        // adapter is built, so the drawer never shows it.
        if (!onDemandStreamsEnabled()) {
            mNavigationItems.remove(0);
        }

        mDrawerListAdapter = new NavigationDrawerListAdapter(mNavigationItems);

        if (mDrawerListView != null) {
            mDrawerListView.setAdapter(mDrawerListAdapter);
        }

        mNavigationReceiver = new NavigationReceiver(mDrawerListAdapter);

        fm = getSupportFragmentManager();

        if (savedInstanceState != null) {
            mMainFragment = null;
        }

        // Adds the player fragment to the panel only when none is held yet.
        if (mSlidingUpFragment == null) {
            mSlidingUpFragment = RadioPlayerFragment.newInstance();
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.main_sliding_up_fragment, mSlidingUpFragment);
            transaction.commit();
        }
        // The collapsed panel height equals the player header height, which keeps the header
        // visible at the bottom.
        mSlidingUpPanelLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.fragment_radio_player_header_height));
        mSlidingUpPanelLayout.addPanelSlideListener(mPanelSlideListener);
        mDrawerListView.setOnItemClickListener(mDrawerItemClickListener);

        // On a first launch the tutorial has not been shown, so permission is asked only after it
        // returns, through onActivityResult.
        if (preferencesHelper.tutorialHasBeenShown()) {
            requestLocationPermission();
        }

        openMainFragment(getIntent());

        checkClient();

        // Registered here and unregistered in onDestroy, so the receiver stays active across pause
        // and resume.
        createAndRegisterDateTimeBroadcast();
    }

    /**
     * If fine location is not granted, asks for fine and coarse together, and the answer arrives
     * in onRequestPermissionsResult. If it is already granted, opens settings when data-sharing
     * consent or a user data request is still pending, and otherwise does nothing.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_LOCATION);
        } else if (preferencesHelper.shouldShowShareUserDataConsent()) {
            showSettingsActivity();
        } else if (preferencesHelper.shouldRequestUserData()) {
            showSettingsActivity();
        }
    }

    /**
     * A URI in the intent wins, then a Notification parcel under "notification" in the extras,
     * then -1L when neither is present. openFragment adds one back stack entry, which
     * onBackPressed treats as the last screen.
     */
    private void openMainFragment(Intent intent) {
        if (intent.getData() != null) {
            mMainFragment = ListeningsFragment.newInstance(createDeeplinkingNotification(intent));
        } else {
            Bundle data = intent.getExtras();
            if (data != null && data.getParcelable("notification") != null) {
                mMainFragment = ListeningsFragment.newInstance((Notification) data.getParcelable("notification"));
            } else {
                mMainFragment = ListeningsFragment.newInstance(-1L);
            }
        }
        openFragment(mMainFragment, "listen_fragment");
    }

    /**
     * Runs for any request code and ignores the grant results. After the onCreate request (flag
     * false) it opens settings if user data should still be requested; after the onActivityResult
     * request (flag true) it does not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!permissionRequestInProgress && preferencesHelper.shouldRequestUserData()) {
            showSettingsActivity();
        }
        permissionRequestInProgress = false;
    }

    /**
     * Reacts to every result, whatever its request or result code. If fine location is still not
     * granted, it asks again and marks the request so that its answer won't open settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionRequestInProgress = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_LOCATION);
        }
    }

    /**
     * Only intents carrying a URI replace the main screen here, and extras-only intents are
     * ignored. Each deep link pushes a new back stack entry.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            mMainFragment = ListeningsFragment.newInstance(createDeeplinkingNotification(intent));
            openFragment(mMainFragment, "listen_fragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Clears the "active" flag, as onPause also does.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MtgRadioApplication.getAppContext());
        sharedPreferences.edit()
                .putBoolean("active", false)
                .apply();

        // Pairs with the registration in createAndRegisterDateTimeBroadcast.
        unregisterReceiver(dateTimeChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        // Only one back stack entry and the player panel is not expanded: close the app
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !mSlidingUpPanelLayout.isExpanded()) {
            finish();
        } else {
            // manageBackButtons restores a list title and then runs the default back handling.
            manageBackButtons();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Marks the activity as in the foreground in the default shared preferences; onPause and
        // onDestroy set it back to false.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MtgRadioApplication.getAppContext());
        sharedPreferences.edit()
                .putBoolean("active", true)
                .apply();

        setActionBarVisible(true);

        // Runs on every resume, so the forced-update check and the tutorial start are repeated
        // each time the activity returns.
        checkApplicationSettings();

        IntentFilter filter = new IntentFilter("FOCUSED_FRAGMENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigationReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MtgRadioApplication.getAppContext());
        sharedPreferences.edit()
                .putBoolean("active", false)
                .apply();

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigationReceiver);

        // A plain pause, such as moving to the tutorial or settings screen, leaves the stream
        // receiver registered.
        if (isFinishing() || isChangingConfigurations()) {
            mStreamUpdateReceiver.doUnregister(this);
        }
    }

    // --------------------- APP SETTINGS --------------------- //

    private boolean onDemandStreamsEnabled() {
        // True when catch-up or podcasts, or both, are enabled in the stored settings; it is read
        // once in onCreate.
        Settings settings = preferencesHelper.getSettings();
        return settings.isCatchupEnabled() || settings.isPodcastEnabled();
    }

    // --------------------- DATE / TIME --------------------- //

    private IntentFilter dateTimeFilter;

    /**
     * Of the actions the filter registers, a time change or a time zone change triggers a settings
     * request, and with it a fresh server time difference. Other actions fall through without
     * effect.
     */
    private final BroadcastReceiver dateTimeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_DATE_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED))
                requestApplicationSettings();
        }
    };

    /**
     * Registers for the minute tick, time zone and manual time change broadcasts. Tick broadcasts
     * reach only receivers registered in code, as this one is.
     */
    private void createAndRegisterDateTimeBroadcast() {
        dateTimeFilter = new IntentFilter();
        dateTimeFilter.addAction(Intent.ACTION_TIME_TICK);
        dateTimeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        dateTimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(dateTimeChangeReceiver, dateTimeFilter);
    }

    // --------------------- SETTINGS --------------------- //

    private final Response.Listener<Settings> mSettingsResponse = new Response.Listener<Settings>() {
        @Override
        public void onResponse(Settings response) {
            // Stores the fresh settings, then records the clock offset in seconds as local time
            // minus server time. For example, a local clock at 1,000,060 s and a server time of
            // 1,000,000 s store 60.
            preferencesHelper.setSettings(response);
            ApiUrlHelper.setServerTimeDifference((System.currentTimeMillis() / 1000L) - response.getServerTime());

            // Applies the same forced-update check that a resume with valid cached settings runs.
            checkIfVersionHasToBeForced(response);
        }
    };

    private void checkApplicationSettings() {
        // Check if we already have valid or not application settings
        if (!preferencesHelper.isAppSettingValid()) {
            // If not, ask for new application settings
            requestApplicationSettings();
        } else {
            checkIfVersionHasToBeForced(preferencesHelper.getSettings());
            // Uses the server time saved with the cached settings, with the same
            // local-minus-server formula.
            ApiUrlHelper.setServerTimeDifference((System.currentTimeMillis() / 1000L) - preferencesHelper.getSettings().getServerTime());
        }
    }

    private void requestApplicationSettings() {
        // Sends the device language with the request. Responses go to mSettingsResponse and
        // failures to this activity's onErrorResponse. A ServiceException is only printed, leaving
        // the stored settings in place.
        String language = getResources().getConfiguration().locale.getLanguage();
        try {
            stationService.getApplicationSettings("lugnafavoriter", "4.6.7".replace(".release", ""), language, mSettingsResponse, this, TAG);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    private void checkIfVersionHasToBeForced(final Settings settings) {
        // For a forced update, shows a dialog that back presses and outside taps can't dismiss.
        // Its positive button opens the force URL in a viewer, and its negative button finishes
        // the activity. The tutorial flow runs only when no update is forced, including when
        // settings are null.
        if (settings != null && settings.hasToBeForced()) {
            new AlertDialog.Builder(this)
                    .setMessage(settings.getInfoText())
                    .setPositiveButton(settings.getButtonText(), (dialogInterface, i) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getForceUrl()));
                        startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> finish())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else startNextActivity();
    }

    private void startNextActivity() {
        // New user: show the full tutorial; existing user who hasn't seen the sleep mode screen: show that
        if (!preferencesHelper.tutorialHasBeenShown()) {
            Intent intent = new Intent(this, MtgTutorialActivity.class);
            // Both flags are saved before launching, so later resumes don't start the tutorial
            // again even if it is left early.
            preferencesHelper.setTutorialFlag(true);
            preferencesHelper.setSleepModeFlag(true);
            // Started for a result so that onActivityResult can ask for location permission when
            // it returns.
            startActivityForResult(intent, TUTORIAL_SHOWN_RESULT_OK);
        } else if (!preferencesHelper.sleepModeScreenHasBeenShown()) {
            Intent intent = new Intent(this, MtgTutorialActivity.class);
            // Existing users get only the sleep mode screen. It is started without a result, so no
            // permission request follows it.
            intent.putExtra(MtgTutorialActivity.INTENT_OLD_USER, true);
            preferencesHelper.setSleepModeFlag(true);
            startActivity(intent);
        }
    }


    // --------------------- CLIENT --------------------- //

    private void checkClient() {
        // With a stored valid client, its info is fetched and the returned id stored, and a failed
        // lookup falls back to registering again. Without one, the device registers directly.
        if (!preferencesHelper.hasValidClient()) {
            registerDeviceForClient();
        } else {
            try {
                stationService.showClientInfo(preferencesHelper.getClientId(), mShowClientInfoSuccess, mShowClientInfoError, TAG);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }
    }

    private final Response.Listener<Client> mRegisterClientSuccess = new Response.Listener<Client>() {
        @Override
        public void onResponse(Client client) {
            // Successful registration and successful lookup both store the id returned by the
            // server.
            preferencesHelper.setClientId(client.getId());
        }
    };

    private final Response.ErrorListener mRegisterClientError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Registration failures are only logged; no retry is scheduled here.
            Log.d(TAG, error.toString());
        }
    };

    private final Response.Listener<Client> mShowClientInfoSuccess = new Response.Listener<Client>() {
        @Override
        public void onResponse(Client client) {
            preferencesHelper.setClientId(client.getId());
        }
    };

    private final Response.ErrorListener mShowClientInfoError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any lookup error, whatever its cause, triggers a fresh registration.
            registerDeviceForClient();
        }
    };

    private void registerDeviceForClient() {
        try {
            // The device's ANDROID_ID identifies the client being registered.
            final String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            stationService.registerClient(androidId, mRegisterClientSuccess, mRegisterClientError, TAG);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Error listener for the application settings request. It only logs, so the stored
        // settings stay as they were.
        Log.d(TAG, "On error received " + error.getMessage());
    }

    // --------------------- UI --------------------- //

    private void setActionBarVisible(boolean visible) {
        // Called from onResume with true.
        if (visible) {
            this.getSupportActionBar().show();
        } else {
            this.getSupportActionBar().hide();
        }
    }

    @Override
    public void onStreamUpdate(StreamUpdateReceiver.StreamUpdate update) {
        // Called through mStreamUpdateReceiver; only the latest update is kept.
        mLastUpdate = update;
    }

    public StreamUpdateReceiver.StreamUpdate getLatestStreamUpdate() {
        // Returns null until the first update has arrived.
        return mLastUpdate;
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the trim level; nothing is released.
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                Log.d(TAG, "Battery level TRIM_MEMORY_COMPLETE");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.d(TAG, "Battery level TRIM_MEMORY_RUNNING_CRITICAL");
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                Log.d(TAG, "Battery level TRIM_MEMORY_RUNNING_LOW");
                break;
            default:
                Log.d(TAG, "Battery level " + level);
                break;
        }
    }

    public void manageBackButtons() {
        ProgramsListFragment programsListFragment = (ProgramsListFragment) fm.findFragmentByTag(PROGRAM_FRAGMENT_TAG);
        EpisodeListFragment episodeListFragment = (EpisodeListFragment) fm.findFragmentByTag(EPISODES_FRAGMENT_TAG);
        ListeningsFragment stationsListFragment = (ListeningsFragment) fm.findFragmentByTag("listen_fragment");

        // Restores the title of the list being returned to before popping. That is the programs
        // list when the episode list is showing and a programs list exists, otherwise the
        // listening screen if present.
        if (episodeListFragment != null && episodeListFragment.isVisible() && programsListFragment != null) {
            programsListFragment.setTitle();
        } else if (stationsListFragment != null) {
            stationsListFragment.setTitle();
        }
        super.onBackPressed();
    }


    private Notification createDeeplinkingNotification(Intent intent) {
        // Callers check first that the intent carries a URI. For a path /podcasts/12/34, the
        // segments [podcasts, 12, 34] become [12, 34]. The first segment is dropped whenever any
        // segment equals "podcasts" and there are at least two, so a lone [podcasts] is kept.
        List<String> segments = intent.getData().getPathSegments();

        // Drop the leading "podcasts" segment from the URI path
        if (segments != null && segments.contains("podcasts") && segments.size() > 1) {
            segments = segments.subList(1, segments.size());
        }

        return new Notification(segments);
    }


    /**
     * Listens to the drag events of the sliding tray: the drawer is locked while the panel
     * is below the threshold and the action bar is showing, and unlocked at or above it.
     */
    private final class SlidingPanelListener implements SlidingUpPanelLayout.PanelSlideListener {

        /**
         * Slide offset fraction at which the drawer lock flips. At 0.5 with the action bar showing
         * the drawer is locked closed; at 0.5 with it hidden the lock is left as it was; at 0.8 it
         * is unlocked.
         */
        private static final float SLIDER_THRESHOLD = 0.7f;

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            final boolean actionBarVisible = MtgMainActivity.this.getSupportActionBar().isShowing();
            if (slideOffset < SLIDER_THRESHOLD && actionBarVisible) {
                // Lock the menu
                MtgMainActivity.this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else if (slideOffset >= SLIDER_THRESHOLD) {
                // Unlock the menu
                MtgMainActivity.this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }
    }

    /**
     * Listens to menu item clicks
     */
    private final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Open appropriate fragment
            final NavigationItem item = (NavigationItem) parent.getAdapter().getItem(position);
            final String fragmentTag = item.getTag();
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so the chosen screen
            // becomes the only one and a later back press finishes the app.
            MtgMainActivity.this.fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Runnable mPendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reuses a fragment still registered under the tag. A tag not listed in the
                    // switch leaves fragment null, and nothing opens.
                    Fragment fragment = MtgMainActivity.this.fm.findFragmentByTag(fragmentTag);
                    if (fragment == null) {
                        switch (item.getTag()) {
                            case "listen_fragment":
                                fragment = ListeningsFragment.newInstance(-1L);
                                break;
                            case "my_playlist_fragment":
                                fragment = FavoritesFragment.newInstance();
                                break;
                            case "report_a_bug_fragment":
                                fragment = MtgReportBugFragment.newInstance();
                                break;
                            case "contact_fragment":
                                fragment = MtgContactFragment.newInstance();
                                break;
                            case "settings_fragment":
                                fragment = MtgSettingsFragment.newInstance();
                                break;
                            case "privacy_policy_fragment":
                                fragment = MtgPrivacyPolicyFragment.newInstance();
                                break;
                        }
                    }
                    // If fragment already open, avoid opening it again
                    if (fragment != null && !fragment.isAdded()) {
                        openFragment(fragment, fragmentTag);
                    }
                }
            };

            // Open the fragment after a short delay
            mHandler.postDelayed(mPendingRunnable, 200L);
            // Close drawer
            mDrawerLayout.closeDrawer(mDrawerListView);
        }
    }

    /**
     * Replaces the main content and records an unnamed back stack entry, so each call adds exactly
     * one. The commit is carried out asynchronously by the fragment manager.
     */
    private void openFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_main_fragment, fragment, fragmentTag);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    // --------------------- SETTINGS --------------------- //

    private void showSettingsActivity() {
        // Opens the settings screen after permission handling when consent or user data is still
        // pending.
        startActivity(new Intent(this, MtgSettingsActivity.class));
    }
}

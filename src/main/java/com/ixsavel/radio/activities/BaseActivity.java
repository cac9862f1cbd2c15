package com.ixsavel.radio.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.NavigationDrawerListAdapter;
import com.ixsavel.radio.enums.NavigationItem;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.interfaces.SlidingUpPanelActivity;
import com.ixsavel.radio.widgets.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * The shell of the main screen: the navigation drawer and the player panel that slides up over the
 * main content. Everything a subclass uses is set up by {@link #onCreate(Bundle)}.
 */
public abstract class BaseActivity extends AppCompatActivity implements SlidingUpPanelActivity {

    protected ArrayList<NavigationItem> mNavigationItems;
    protected NavigationDrawerListAdapter mDrawerListAdapter;
    protected ListView mDrawerListView;
    protected Fragment mMainFragment;
    protected Fragment mSlidingUpFragment;
    protected SlidingUpPanelLayout mSlidingUpPanelLayout;
    protected DrawerLayout mDrawerLayout;
    protected SharedPreferenceHelper preferencesHelper;
    protected Handler mHandler;

    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferencesHelper = new SharedPreferenceHelper(this);
        mHandler = new Handler();

        mDrawerLayout = findViewById(R.id.main_drawer_layout);
        mDrawerListView = findViewById(R.id.main_drawer_list);
        mSlidingUpPanelLayout = findViewById(R.id.main_sliding_up_panel);

        // "My playlist" comes first: it is the one item dropped when on-demand content is off
        mNavigationItems = new ArrayList<>();
        mNavigationItems.add(new NavigationItem("my_playlist_fragment", android.R.drawable.ic_menu_agenda,
                android.R.drawable.ic_menu_agenda, R.string.title_my_playlist));
        mNavigationItems.add(new NavigationItem("listen_fragment", android.R.drawable.ic_media_play,
                android.R.drawable.ic_media_play, R.string.title_listen));
        mNavigationItems.add(new NavigationItem("report_a_bug_fragment", android.R.drawable.ic_menu_report_image,
                android.R.drawable.ic_menu_report_image, R.string.title_report_a_bug));
        mNavigationItems.add(new NavigationItem("contact_fragment", android.R.drawable.ic_menu_send,
                android.R.drawable.ic_menu_send, R.string.title_contact));
        mNavigationItems.add(new NavigationItem("settings_fragment", android.R.drawable.ic_menu_preferences,
                android.R.drawable.ic_menu_preferences, R.string.title_settings));
        mNavigationItems.add(new NavigationItem("privacy_policy_fragment", android.R.drawable.ic_menu_info_details,
                android.R.drawable.ic_menu_info_details, R.string.title_privacy_policy));

        // after a recreation the player fragment is restored by the fragment manager
        mSlidingUpFragment = getSupportFragmentManager().findFragmentById(R.id.main_sliding_up_fragment);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isPlayerExpanded()) {
            mSlidingUpPanelLayout.collapsePane();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return mSlidingUpPanelLayout;
    }

    public boolean isPlayerExpanded() {
        return mSlidingUpPanelLayout.isExpanded();
    }
}

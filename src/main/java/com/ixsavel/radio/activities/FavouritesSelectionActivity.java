/*
 * Lets the user pick favourite stations from a list and saves the picks when the custom Done
 * button in the action bar is tapped. onCreate binds the list, builds the action bar, then gives
 * the adapter the stations from DataHolder and the favourites already stored by
 * SharedPreferenceHelper. The Done handler writes the adapter's current favourites back, returns
 * RESULT_OK with an empty Intent and closes the screen.
 */
package com.ixsavel.radio.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.FavouritesSelectionAdapter;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.helpers.DataHolder;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;

import java.util.ArrayList;

public class FavouritesSelectionActivity extends AppCompatActivity {

    @BindView(R.id.channel_selection_listView) ListView mListView;

    private FavouritesSelectionAdapter favouritesAdapter;

    private ArrayList<RadioStation> mStations;

    private SharedPreferenceHelper preferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites_selection);
        ButterKnife.bind(this);
        // Portrait is locked on every SDK level except Android O (API 26), where the requested
        // orientation is left as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        configureActionBar();
        // The cast checks only that the stored value is an ArrayList, not what type its elements
        // are, and a null value passes through to the adapter.
        mStations = (ArrayList<RadioStation>)DataHolder.getInstance().retrieve("stations");
        preferencesHelper = new SharedPreferenceHelper(this);
        // The helper has to exist before this line because the adapter starts from the favourites
        // it has stored.
        favouritesAdapter = new FavouritesSelectionAdapter(mStations, preferencesHelper.getFavouritesChannels());
        mListView.setAdapter(favouritesAdapter);
    }

    private void configureActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarLayout = getLayoutInflater().inflate(R.layout.favourites_action_bar, null);
        getSupportActionBar().setCustomView(actionBarLayout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backgroundMedium)));
        TextView mDoneButton = actionBarLayout.findViewById(R.id.action_bar_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs only when Done is tapped, after onCreate has set preferencesHelper and
                // favouritesAdapter, even though the listener is attached before those fields are
                // assigned.
                preferencesHelper.setFavouritesChannels(favouritesAdapter.getFavourites());
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

}

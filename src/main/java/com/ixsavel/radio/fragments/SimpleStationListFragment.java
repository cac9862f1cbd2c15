/*
 * Lists radio stations and opens a station's program list when a row is tapped. onCreateView
 * inflates the list and installs the click handler. onViewCreated attaches a new adapter, shows a
 * loading state and asks the station service for stations of type EPISODE. When the response
 * arrives, it fills the adapter and clears the feedback state. A tap adds a ProgramsListFragment
 * into main_main_fragment on the back stack.
 */
package com.ixsavel.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.adapters.SimpleStationListAdapter;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.StationListType;
import com.ixsavel.radio.exceptions.ServiceException;
import com.ixsavel.radio.services.StreamControlStationsServiceImpl;

import java.util.List;

public class SimpleStationListFragment extends MtgFragment {

    private static final String TAG = "SimpleStationListFragment";

    @BindView(R.id.listView)
    ListView mListView;
    private SimpleStationListAdapter mAdapter;

    public static SimpleStationListFragment newInstance() {
        return new SimpleStationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_list_dark, null);
        ButterKnife.bind(this, view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // go to program list
                RadioStation radioStation = (RadioStation) mAdapter.getItem(position);
                // The id passed on is the adapter's row id for the tapped item, not its position.
                ProgramsListFragment programsListFragment = ProgramsListFragment.newInstance(
                        id,
                        radioStation.getName(),
                        radioStation.getStationType());
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                // The transaction uses add rather than replace, so the station list stays
                // underneath; addToBackStack lets Back remove the program list again.
                fragmentTransaction.add(R.id.main_main_fragment, programsListFragment, "program_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_listen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made each time the view is created, so results from an earlier view are
        // not reused.
        mAdapter = new SimpleStationListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        StreamControlStationsServiceImpl radioService = MtgRadioApplication.getApplication().getStationService();
        if (mAdapter.isEmpty()) {
            setFeedbackState(FeedbackState.PROGRESS, getString(R.string.loading_dot_dot_dot));
        }
        try {
            radioService.getStations(new Response.Listener<List<RadioStation>>() {
                @Override
                public void onResponse(final List<RadioStation> response) {
                    mAdapter.onResponse(response);
                    setFeedbackState(FeedbackState.NONE);
                }
            }, this, TAG, StationListType.EPISODE);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

}

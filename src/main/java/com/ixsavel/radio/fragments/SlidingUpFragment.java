/*
 * Base for fragments that follow the activity's sliding-up panel. When the activity is created, it
 * registers itself as a panel listener and records each panel event as SLIDING, COLLAPSED or
 * EXPANDED. That state survives recreation through the saved-instance bundle. The host activity
 * must implement SlidingUpPanelActivity, because onActivityCreated casts to it.
 */
package com.ixsavel.radio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixsavel.radio.enums.SlidingUpPanelState;
import com.ixsavel.radio.interfaces.SlidingUpPanelActivity;
import com.ixsavel.radio.widgets.SlidingUpPanelLayout;

public abstract class SlidingUpFragment extends MtgFragment implements SlidingUpPanelLayout.PanelSlideListener {

    protected SlidingUpPanelState mSlidingUpPanelState;
    private static final String KEY_DISPLAY_MODE = "display_mode";

    SlidingUpPanelLayout mSlidingUpPanelLayout;

    public SlidingUpPanelState getSlidingUpPanelState() {
        return mSlidingUpPanelState;
    }

    public void setSlidingUpPanelState(SlidingUpPanelState state) {
        mSlidingUpPanelState = state;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement
        // SlidingUpPanelActivity.
        mSlidingUpPanelLayout = ((SlidingUpPanelActivity) getActivity()).getSlidingUpPanelLayout();
        mSlidingUpPanelLayout.addPanelSlideListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh fragment starts as COLLAPSED, and a recreated one takes the state stored by
        // onSaveInstanceState.
        mSlidingUpPanelState = (savedInstanceState != null) ? (SlidingUpPanelState) savedInstanceState.getSerializable(KEY_DISPLAY_MODE) : SlidingUpPanelState.COLLAPSED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onActivityCreated, so the panel stops calling back
        // into a destroyed fragment.
        mSlidingUpPanelLayout.removePanelSlideListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DISPLAY_MODE, mSlidingUpPanelState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Any movement marks the state SLIDING until a collapse or expand callback reports where
        // the panel settled.
        setSlidingUpPanelState(SlidingUpPanelState.SLIDING);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        setSlidingUpPanelState(SlidingUpPanelState.COLLAPSED);
    }

    @Override
    public void onPanelExpanded(View panel) {
        setSlidingUpPanelState(SlidingUpPanelState.EXPANDED);
    }

}

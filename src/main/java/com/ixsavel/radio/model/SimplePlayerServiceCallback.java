/*
 * Implements every player service callback by writing a debug log line; isDisplayingVideoAd also
 * reports false. Subclasses can override only the events they care about.
 */
package com.ixsavel.radio.model;

import android.util.Log;

import com.ixsavel.radio.fragments.SimpleStationListFragment;
import com.ixsavel.radio.interfaces.PlayerServiceCallback;

/**
 * Simple base Stub implementation of the {@link PlayerServiceCallback}.
 */
public class SimplePlayerServiceCallback implements PlayerServiceCallback {
    /**
     * The tag comes from SimpleStationListFragment, so these log lines appear under that class
     * name.
     */
    private static final String TAG = SimpleStationListFragment.class.getSimpleName();

    @Override
    public void onConnecting() {
        Log.d(TAG, "PlayerServiceCallback: onConnecting");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "PlayerServiceCallback: onStop");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "PlayerServiceCallback: onPause");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "PlayerServiceCallback: onResume");
    }

    @Override
    public void onPlay() {
        Log.d(TAG, "PlayerServiceCallback: onPlay");
    }

    @Override
    public void onPlayheadChanged(long currentPositionInMsec, long totalDurationInMsec) {
        Log.d(TAG, "PlayerServiceCallback: onPlayheadChanged");
    }

    @Override
    public boolean isDisplayingVideoAd() {
        Log.d(TAG, "PlayerServiceCallback: isDisplayingVideoAd");
        return false;
    }
}

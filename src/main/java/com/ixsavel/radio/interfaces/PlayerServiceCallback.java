/*
 * Reports playback state changes and playhead and buffer positions, and answers whether a video ad
 * is showing.
 */
package com.ixsavel.radio.interfaces;

public interface PlayerServiceCallback {
    void onPlay();

    void onPause();

    void onStop();

    void onResume();

    void onConnecting();

    void onPlayheadChanged(long currentPosition, long bufferPosition);

    boolean isDisplayingVideoAd();
}

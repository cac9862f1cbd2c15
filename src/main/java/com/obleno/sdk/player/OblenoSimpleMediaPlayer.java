package com.obleno.sdk.player;

/**
 * A player that tells its playback position; the SDK uses it to time metadata, live reporting and interactive ads.
 */
public interface OblenoSimpleMediaPlayer {
    /**
     * The current playback position in milliseconds.
     */
    long getCurrentPosition();
}

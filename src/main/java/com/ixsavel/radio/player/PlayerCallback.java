package com.ixsavel.radio.player;

import android.media.AudioTrack;

/**
 * Defines callback methods used to reflect player state.
 */

public interface PlayerCallback {

    /**
     * Called when the player has started.
     */
    public void playerStarted();

    /**
     * Called when an exception occurs in the player.
     *
     * @param ex {@link Throwable} instance representing the exception that occurred.
     */
    public void playerException(Throwable ex);

    /**
     * Called when the player has stopped.
     *
     * @param arg Status argument.
     */
    public void playerStopped(int arg);

    /**
     * Delivers one metadata entry per call, as a key and its value.
     */
    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
    void playerPCMFeedBuffer(boolean isPlaying, int status, int bufferSizeInBytes);
}

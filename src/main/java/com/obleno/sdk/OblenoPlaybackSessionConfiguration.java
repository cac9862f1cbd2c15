/*
 * Holds the player, metadata listener and live-reporting flag for a playback session.
 */
package com.obleno.sdk;

import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

public class OblenoPlaybackSessionConfiguration {
    public OblenoSimpleMediaPlayer player;
    public MetadataConnectionListener listener;
    public boolean enableLiveReporting;
}

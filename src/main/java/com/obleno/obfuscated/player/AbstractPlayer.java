/*
 * Base for player implementations, holding the Android context and the listener that receives
 * playback callbacks, both set once in the constructor.
 */
package com.obleno.obfuscated.player;

import android.content.Context;

import com.obleno.sdk.player.OblenoMediaPlayer;

public abstract class AbstractPlayer implements SimplePlayer {
	public Context context;
	public OblenoMediaPlayer.PlaybackListener playbackListener;

	public AbstractPlayer(Context context, OblenoMediaPlayer.PlaybackListener playbackListener) {
		this.context = context;
		this.playbackListener = playbackListener;
	}
}

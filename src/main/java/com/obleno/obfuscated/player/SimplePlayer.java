/*
 * Declares no members of its own and only adopts the simple media player contract.
 */
package com.obleno.obfuscated.player;

import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

public interface SimplePlayer extends OblenoSimpleMediaPlayer {}

/*
 * Click callbacks for voting on ArtistContent, liking or disliking an Editorial, and sharing an
 * item identified by id and type.
 */
package com.ixsavel.radio.interfaces;

import android.view.View;

import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.dto.Editorial;

public interface ShareClickListener {
    void onVoteUpClick(ArtistContent artist, View view, int artistPosition, int position);

    void onVoteDownClick(ArtistContent artist, View view, int artistPosition, int position);

    void onLikeClick(Editorial editorial, View view, int position, int editorialVideoPosition);

    /**
     * The position arguments come in the opposite order from onLikeClick.
     */
    void onDislikeClick(Editorial editorial, View view, int articleVideoPosition, int position);

    void onShareButtonClick(String id, String type);
}

/*
 * Callback pair reporting either available data or an empty result.
 */
package com.ixsavel.radio.interfaces;

public interface FavoritesDataChanged {
    void onData();

    void onEmpty();
}

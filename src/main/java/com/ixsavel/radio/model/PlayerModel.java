/*
 * Keeps the player's selection: the current station id, the stream mode and the list of playable
 * items. Index lookups return null or -1 for a missing list or an out-of-range index instead of
 * throwing.
 */
package com.ixsavel.radio.model;

import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.enums.PlayerMode;

import java.util.List;

public final class PlayerModel {
    /**
     * -1 marks that no station is selected; the constructor resets mStationId to it.
     */
    public static final int INVALID_STATION_ID = -1;
    private long mStationId = -1;

    private PlayerMode mCurrStreamType;
    private List<? extends PlayableItem> mItemList = null;

    public PlayerModel() {
        mStationId = INVALID_STATION_ID;
    }

    /**
     * return true if we are currently on the provided station.
     */
    public boolean isSelectedStation(long stationId) {
        return mStationId == stationId;
    }

    public long getStationId() {
        return mStationId;
    }

    public void setStationId(long currentStationId) {
        this.mStationId = currentStationId;
    }

    public PlayerMode getCurrStreamType() {
        return mCurrStreamType;
    }

    public void setCurrStreamType(PlayerMode currStreamType) {
        this.mCurrStreamType = currStreamType;
    }

    /**
     * Returns null when no list is set or the index is outside 0 to size-1.
     */
    public String getPlayableItemName(int index) {
        if (mItemList != null && index >= 0 && index < mItemList.size()) {
            return mItemList.get(index).getName();
        }
        return null;
    }

    /**
     * Returns -1 for a missing list or a bad index, the same value as INVALID_STATION_ID.
     */
    public long getPlayableItemId(int index) {
        if (mItemList != null && index >= 0 && index < mItemList.size()) {
            return mItemList.get(index).getId();
        }
        return -1;
    }

    public List<? extends PlayableItem> getPlayableItems() {
        return mItemList;
    }

    public void setPlayableItems(List<? extends PlayableItem> itemList) {
        // Stores the caller's reference without copying it, so later changes the caller makes to
        // that list show up here.
        mItemList = itemList;
    }

    public boolean hasPlayableItems() {
        return mItemList != null && mItemList.size() > 0;
    }
}

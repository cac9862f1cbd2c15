/*
 * Holds the playback queue: the playable items, the current and previous item ids, the player
 * state, the stream type and the category. Both item setters announce the change with a
 * synchronous local "stream_data_update" broadcast. The current item is stored as an id and
 * resolved to a list position by a linear search each time. That lets the same id be found again
 * after the list is replaced.
 */
package com.ixsavel.radio.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.player.PlayerHelper;

import java.util.ArrayList;
import java.util.List;

public class StreamModel {
    private static final String TAG = StreamModel.class.getSimpleName();

    private List<? extends PlayableItem> mItemList;
    private long mCurrentItemId = -1;
    private long mPreviousItemId = -1;
    private PlayerHelper.State mCurrentState = PlayerHelper.State.IDLE;
    private PlayerMode mCurrStreamType;
    private Category mCategory;
    private Context mContext;

    public StreamModel(Context context){
        mContext = context;
    }

    public void setPlayableItems(List<? extends PlayableItem> itemList){
        mItemList = itemList;

        // sendBroadcastSync runs the registered receivers before returning, on the calling thread.
        notifyStreamDataChanged();
    }

    /**
     * Updates the list and the stream type together, so receivers of the broadcast see both new
     * values.
     */
    public void setPlayableItems(List<? extends PlayableItem> itemList, PlayerMode streamType){
        Log.d(TAG,"setPlayableItems: stream model updated, notifying listeners");
        mItemList = itemList;
        mCurrStreamType = streamType;
        notifyStreamDataChanged();
    }

    public final List<? extends PlayableItem> getPlayableItems(){
        return mItemList;
    }

    /**
     * Iterates mItemList with no null check, so it expects setPlayableItems to have been called
     * first.
     */
    public final ArrayList<Long> getPayableItemsIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for(PlayableItem item : mItemList)
            ids.add(item.getId());
        return ids;
    }

    /**
     * Keeps one step of history: setting 5 and then 8 leaves previous at 5 and current at 8.
     * Setting the same id twice makes previous equal current.
     */
    public void setCurrentItemId(long currentItemId){
        mPreviousItemId = mCurrentItemId;
        mCurrentItemId = currentItemId;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public long getCurrentItemId(){
        return mCurrentItemId;
    }

    public long getPreviousItemId(){
        return mPreviousItemId;
    }

    public void setCurrStreamType(PlayerMode currStreamType) {
        this.mCurrStreamType = currStreamType;
    }

    public PlayerMode getCurrStreamType() {
        return mCurrStreamType;
    }

    /**
     * The current id is resolved to an index. A null or empty list, or an id that is not in the
     * list, gives -1 and therefore null.
     */
    public PlayableItem getCurrentPlayableItem(){
        PlayableItem item = null;

        if (mItemList != null &&
                mItemList.size() > 0 &&
                getCurrentItemIndex() != -1) {
            item = mItemList.get(getCurrentItemIndex());
        }

        return item;
    }

    public boolean hasPlayableItems(){
        return mItemList != null && mItemList.size() > 0;
    }

    public PlayableItem getPlayableItemById(long id){
        int index = getItemIndexById(id);

        // A negative index means the id was not found, so null is returned instead of calling get.
        return index > -1 ? mItemList.get(index) : null;
    }

    public int getCurrentItemIndex(){
        return getItemIndexById(mCurrentItemId);
    }

    /**
     * Linear scan that stops at the first match, so duplicate ids resolve to the earliest one: for
     * ids [3, 7, 7], asking for 7 gives 1. Returns -1 for a null list or an id that is not
     * present.
     */
    private int getItemIndexById(long id){
        int index = -1;

        if (mItemList != null) {
            for (int i = 0; index == -1 && i < mItemList.size(); i++) {
                if (mItemList.get(i).getId() == id) {
                    index = i;
                }
            }
        }
        return index;
    }

    public void setCurrentState(PlayerHelper.State currentState){
        mCurrentState = currentState;
    }

    public PlayerHelper.State getCurrentState(){
        return mCurrentState;
    }

    /**
     * Update stream information when the stream (stream, balance, live radio) is updated.
     */
    public void notifyStreamDataChanged(){
        // The intent carries only its action and no extras, so receivers must read the new data
        // from this model.
        Intent intent = new Intent("stream_data_update");
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
    }
}

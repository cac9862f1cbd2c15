package com.ixsavel.radio.model;

import android.util.Log;

import com.ixsavel.radio.dto.SocialContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Simple class which encapsulates Social Network Contents into items.
 */
public class SocialModel {
    private static final String TAG = SocialModel.class.getSimpleName();
    public static final int MAX_ENTRIES = 150;

    private final List<SocialContent> mContentList;
    private WeakReference<OnSocialModelChangedListener> mListenerRef;
    private boolean mCanLoadMore = false;
    private long mChannelId;
    private String mChannelName;

    /**
     * Newest first. Items without a date sort after all dated items, and two undated items compare
     * equal.
     */
    private static Comparator sLatestFirstComparator = new Comparator<SocialContent>() {
        @Override
        public int compare(SocialContent lhs, SocialContent rhs) {
            if (rhs.getBlockPublishDate() == null && lhs.getBlockPublishDate() == null)
                return 0;

            if (rhs.getBlockPublishDate() == null)
                return -1; //LHS is less than RHS

            if (lhs.getBlockPublishDate() == null)
                return 1;

            // The reversed compareTo gives descending order, so 10:00 sorts before 09:00.
            return rhs.getBlockPublishDate().compareTo(lhs.getBlockPublishDate());
        }
    };

    public SocialModel(String channelName, long channelId) {
        mContentList = new ArrayList<>();
        mChannelId = channelId;
        mChannelName = channelName;
        mCanLoadMore = false;
    }

    /**
     * Switching channel drops all content and the load-more flag, then notifies the listener as a
     * non-push update.
     */
    public void setCurrentChannel(String channelName, int channelId) {
        mChannelId = channelId;
        mChannelName = channelName;
        mContentList.clear();
        mCanLoadMore = false;
        notifyModelChanged(false);
    }

    public long getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    /**
     * Update the whole data set.
     *
     * @param contents The new data.
     */
    public void setData(Collection<SocialContent> contents) {
        // The listener is notified before mCanLoadMore changes. Any non-empty input sets the flag
        // true, and empty input sets it false.
        mContentList.clear();
        mContentList.addAll(contents);
        sortList();
        notifyModelChanged(false);
        mCanLoadMore = contents.isEmpty() ? false : true;
    }

    /**
     * Add contents at the end of the list. This happens when the user
     * scrolls down the lists and loads more items.
     *
     * @param contents The contents to add.
     */
    public void addLast(Collection<SocialContent> contents) {
        // The insert position has no effect on the final order, because the list is re-sorted by
        // date afterwards. Duplicates are not filtered here.
        int lastPosition = mContentList.size();
        mContentList.addAll(lastPosition, contents);
        sortList();
        notifyModelChanged(false);
    }

    /**
     * Add new content (think a push) at the start of the list. This happens
     * when we want to display the latest news on top etc.
     *
     * @param first The contents to add.
     */
    public boolean addFirst(SocialContent first) {
        // Duplicates are checked only against the current first item. The same block further down
        // the list is added again.
        if(addContentsUniqueFirst(first)) {
            sortList();
            notifyModelChanged(true);
            return true;
        }

        return false;
    }

    /**
     * Check if the model can load more entries.
     *
     * @return True if possible.
     */
    public boolean canLoadMore() {
        // Recomputed on every call, which overwrites the value setData chose. It stays true up to
        // 150 items and becomes false at 151.
        mCanLoadMore = (mContentList.size() <= MAX_ENTRIES);
        Log.d(TAG, "can load more: " + mCanLoadMore + " nbr items: " + mContentList.size());
        return mCanLoadMore;
    }

    /**
     * Retrieves the number of content previously added.
     *
     * @return The number of items.
     */
    public int getCount() {
        return mContentList.size();
    }

    /**
     * Get the content at a specific position.
     *
     * @param position The position of the content.
     * @return The {@link SocialContent} object.
     */
    public SocialContent getItemAt(int position) {
        return mContentList.get(position);
    }

    /**
     * Check if the current model is empty.
     *
     * @return True if we have no contents.
     */
    public boolean isEmpty() {
        return mContentList.isEmpty();
    }

    /**
     * Retrieves the oldest content date from this model.
     *
     * @return The #Date object.
     */
    public Date getOldestPostDate() {
        // Relies on the newest-first sort. Undated items sort last, so this can return null while
        // the list is non-empty.
        return (!mContentList.isEmpty()) ? mContentList.get(mContentList.size() - 1).getBlockPublishDate() : null;
    }

    /**
     * Retrieves the latest content date from this model.
     *
     * @return The #Date object.
     */
    public Date getNewestPostDate() {
        // Null when the list is empty or when no item has a date.
        return (!mContentList.isEmpty()) ? mContentList.get(0).getBlockPublishDate() : null;
    }

    /**
     * Set the current listener for changes in the model.
     *
     * @param listener The listener to register.
     */
    public void setOnChangedListener(OnSocialModelChangedListener listener) {
        // Held weakly. The caller must keep its own strong reference, or notifications silently
        // stop.
        mListenerRef = new WeakReference<>(listener);
    }

    /**
     * Inform the listener that the model has been updated.
     *
     * @param addLeft If we want to update the list (left/enqueue) or append data (right)
     */
    private void notifyModelChanged(boolean addLeft) {
        // No listener may have been registered yet, or it may have been collected.
        if (mListenerRef != null) {
            final OnSocialModelChangedListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onSocialModelChanged(addLeft);
            }
        }
    }

    /** Sort the list by last date first. */
    private void sortList() {
        long start = System.currentTimeMillis();
        // Collections.sort is stable, so items with equal dates keep their insertion order.
        Collections.sort(mContentList, sLatestFirstComparator);
        Log.d(TAG, "Sorting took: " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     *  For debug.
     *
     * @return A simple formatted model.
     */
    @Override
    public String toString() {
        String modelPrefix = "Social Model: ";
        String size = "Size:" + mContentList.size() + ", ";
        String canLoadMore = "Can Load more:" + mCanLoadMore + ", ";
        String newest = "Newest item:" + getNewestPostDate() + ", ";
        String oldest = "Oldest item:" + getOldestPostDate() + ", ";
        return modelPrefix + size + canLoadMore + newest + oldest;
    }

    /**
     * Add to the list if the content is unique.
     *
     * @param contentToAdd The new item to be added.
     * @return True if unique.
     */
    private boolean addContentsUniqueFirst(SocialContent contentToAdd) {
        // Compares only against the head of the list, which suits single pushed items arriving
        // newest first.
        if(mContentList.isEmpty() || contentToAdd.getBlockId() != mContentList.get(0).getBlockId()) {
            mContentList.add(0, contentToAdd);
            return true;
        }

        return false;
    }

    /**
     * Contains method used to inform UI elements, views etc when the model
     * has been updated.
     */
    public interface OnSocialModelChangedListener {

        /**
         * Call when updating the model.
         *
         * @param pushUpdate True if we should add first, when pushing live updates.
         */
        void onSocialModelChanged(boolean pushUpdate);
    }
}

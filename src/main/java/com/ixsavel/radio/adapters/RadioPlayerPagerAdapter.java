/*
 * Pages through playable items in a fragment pager whose pages repeat. With more than one item,
 * the page count is the item count times LOOPS_COUNT, and every position is reduced modulo the
 * item count to pick its item. Live page fragments are tracked by real item index through weak
 * references, so getRegisteredFragment can reach a page without keeping it alive. getItemPosition
 * returns POSITION_NONE, so every data change recreates all pages. setPlayableItemList must be
 * called before the pager asks for pages.
 */
package com.ixsavel.radio.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.enums.SlidingUpPanelState;
import com.ixsavel.radio.fragments.RadioPlayerViewPagerItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class RadioPlayerPagerAdapter extends FragmentStatePagerAdapter {


    private static final int LOOPS_COUNT = 1000;
    List<? extends PlayableItem> mPlayableItemList;
    private SparseArray<WeakReference<RadioPlayerViewPagerItem>> mRegisteredFragments = new SparseArray<>();

    public RadioPlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Virtual positions map back onto the list: with 3 items, position 1502 gives 1502 % 3 =
        // 2.
        final int realPosition = position % mPlayableItemList.size();
        return RadioPlayerViewPagerItem.newInstance(mPlayableItemList.get(realPosition));
    }

    @Override
    public int getCount() {
        // A list of 3 items gives 3000 pages. A single item is shown once and not repeated, and a
        // null or empty list gives no pages, so the modulo in the other methods is never reached
        // with a size of 0.
        if (mPlayableItemList != null && mPlayableItemList.size() > 1)
            return mPlayableItemList.size() * LOOPS_COUNT;
        if (mPlayableItemList != null && mPlayableItemList.size() == 1) return 1;
        return 0;
    }

    public void setPlayableItemList(final List<? extends PlayableItem> itemList) {
        this.mPlayableItemList = itemList;
    }

    public void setSlidingUpPanelState(SlidingUpPanelState panelState) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = position % mPlayableItemList.size();
        RadioPlayerViewPagerItem fragment = (RadioPlayerViewPagerItem) super.instantiateItem(container, position);
        // Several virtual positions share one real index (2 and 5 with 3 items), and the fragment
        // instantiated most recently replaces the earlier entry.
        mRegisteredFragments.put(realPosition, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final int realPosition = position % mPlayableItemList.size();
        // The entry is removed by real index, so it disappears even when another live page with
        // the same index was the one registered.
        mRegisteredFragments.remove(realPosition);
        super.destroyItem(container, position, object);
    }

    public RadioPlayerViewPagerItem getRegisteredFragment(int position) {
        if (mPlayableItemList == null) return null;
        final int realPosition = position % mPlayableItemList.size();
        WeakReference<RadioPlayerViewPagerItem> weakRef = mRegisteredFragments.get(realPosition);
        return weakRef != null ? weakRef.get() : null;
    }

    /**
     * Returns the number of distinct items, unlike getCount, which includes the repeats.
     */
    public int getRealCount() {
        return mPlayableItemList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

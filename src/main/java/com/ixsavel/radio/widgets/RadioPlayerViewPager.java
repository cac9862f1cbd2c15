package com.ixsavel.radio.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.ixsavel.radio.adapters.RadioPlayerPagerAdapter;

/**
 * The looping pager of the player panel: its {@link RadioPlayerPagerAdapter} repeats the playable
 * items, so positions are taken modulo the real item count. The custom page listener hears only
 * the pages the user swipes to, and nothing while page changes are disabled.
 */
public class RadioPlayerViewPager extends ViewPager {

    private OnPageChangeListener mCustomListener;
    private boolean mDisableOnPageChange;
    private boolean mUserSwipe;

    public RadioPlayerViewPager(Context context) {
        this(context, null);
    }

    public RadioPlayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mCustomListener != null && !mDisableOnPageChange) {
                    mCustomListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mCustomListener != null && !mDisableOnPageChange && mUserSwipe) {
                    mCustomListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    mUserSwipe = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    mUserSwipe = false;
                }
                if (mCustomListener != null && !mDisableOnPageChange) {
                    mCustomListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setCustomOnPageChangedListener(OnPageChangeListener listener) {
        mCustomListener = listener;
    }

    public void setDisableOnPageChange(boolean disable) {
        mDisableOnPageChange = disable;
    }

    /**
     * @return the index of the current item in the playable items
     */
    public int getCurrentRealItem() {
        int realCount = getRealCount();
        return realCount > 0 ? getCurrentItem() % realCount : 0;
    }

    /**
     * Shows the item at that index of the playable items, in the loop the pager is in (the middle
     * loop when it is still at the start), so that the user can swipe both ways. A position past the
     * playable items is taken as a pager position.
     */
    @Override
    public void setCurrentItem(int realItem) {
        int realCount = getRealCount();
        if (realCount == 0 || getAdapter().getCount() <= realCount || realItem >= realCount) {
            super.setCurrentItem(realItem);
            return;
        }
        int loopStart = getCurrentItem() > 0
                ? getCurrentItem() - getCurrentRealItem()
                : (getAdapter().getCount() / 2) - (getAdapter().getCount() / 2) % realCount;
        super.setCurrentItem(loopStart + realItem, false);
    }

    private int getRealCount() {
        if (getAdapter() instanceof RadioPlayerPagerAdapter && getAdapter().getCount() > 0) {
            return ((RadioPlayerPagerAdapter) getAdapter()).getRealCount();
        }
        return 0;
    }
}

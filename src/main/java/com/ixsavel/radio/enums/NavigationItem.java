/*
 * Immutable navigation drawer entry pairing a tag with three Android resource ids: normal icon,
 * active-state icon and label string.
 */
package com.ixsavel.radio.enums;

/**
 * A simple class to hold the information for the items in the navigation drawer
 */
public class NavigationItem {
    private final String mTag;
    private final int mDrawableRes;
    private final int mActiveDrawableRes;
    private final int mStringRes;

    /**
     * Arguments come in the order tag, icon, active icon, label. The ids are plain ints, so
     * swapped ones still compile.
     */
    public NavigationItem(final String tag, final int drawable, final int activeDrawable, final int string) {
        mTag = tag;
        mDrawableRes = drawable;
        mActiveDrawableRes = activeDrawable;
        mStringRes = string;
    }

    public int getDrawableRes() {
        return mDrawableRes;
    }

    public int getActiveDrawableRes() {
        return mActiveDrawableRes;
    }

    public int getStringRes() {
        return mStringRes;
    }

    public String getTag() {
        return mTag;
    }
}

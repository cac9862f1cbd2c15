package com.ixsavel.radio.widgets;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The horizontal pager of the posts of a timeline cell.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }
}

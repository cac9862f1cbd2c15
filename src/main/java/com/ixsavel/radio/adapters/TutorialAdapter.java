/*
 * Supplies the pages of a ViewPager tutorial: each page is inflated from the layout that a
 * TutorialPagerEnum entry names, added to the pager's container, and removed again when the pager
 * destroys it. The two flags given to the constructor decide both how many pages getCount reports
 * and which enum entry instantiateItem shows.
 */
package com.ixsavel.radio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixsavel.radio.enums.TutorialPagerEnum;

public class TutorialAdapter extends PagerAdapter {

    private Context mContext;

    private boolean mHasTimeshift = false;

    private boolean mOldUser = false;

    /**
     * Count used when neither flag is set; getCount overwrites it on each call when a flag
     * applies.
     */
    private int mPages = 3;

    public TutorialAdapter(Context context, boolean hasTimeshift, boolean oldUser) {
        mContext = context;
        mHasTimeshift = hasTimeshift;
        mOldUser = oldUser;
    }

    @Override
    public int getCount() {
        // The old-user check comes first, so it wins over timeshift: oldUser true with
        // hasTimeshift true still gives 1 page.
        if (mOldUser) {
            mPages = 1;
        } else if (mHasTimeshift) {
            // one extra page for timeshift, kept stable across repeated calls
            mPages = 4;
        }
        return mPages;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        TutorialPagerEnum tutorialPage = null;
        if (mOldUser) {
            // Old users get the third enum entry whatever the position, which is only ever 0
            // because the count is 1.
            tutorialPage = TutorialPagerEnum.values()[2];
        } else {
            tutorialPage = TutorialPagerEnum.values()[position];
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(tutorialPage.getLayoutResId(), collection, false);
        collection.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its own inflated view, so the pager matches views by identity.
        return view == o;
    }


}

/*
 * Tutorial pages, each tied to one layout resource. values() returns them in declaration order,
 * FIRST to FOURTH.
 */
package com.ixsavel.radio.enums;

import com.ixsavel.radio.R;

/**
 * Enum used to handle the tutorial pager layouts
 */
public enum TutorialPagerEnum {

    FIRST(R.layout.tutorial_first_layout),
    SECOND(R.layout.tutorial_second_layout),
    THIRD(R.layout.tutorial_third_layout),
    FOURTH(R.layout.tutorial_fourth_layout)
    ;

    private int mLayoutResId;

    TutorialPagerEnum(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}

package com.ixsavel.radio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the social timeline.
 */
public class TimelineListView extends ListView {

    public TimelineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Lets callers obtain the SlidingUpPanelLayout held by the implementing class.
 */
package com.ixsavel.radio.interfaces;

import com.ixsavel.radio.widgets.SlidingUpPanelLayout;

public interface SlidingUpPanelActivity {
    SlidingUpPanelLayout getSlidingUpPanelLayout();
}

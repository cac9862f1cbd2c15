package com.ixsavel.radio.enums;

/**
 * Class to hold the different states the sliding up panel can be in
 */
public enum SlidingUpPanelState {
    /**
     * SLIDING marks a panel in motion, neither fully expanded nor collapsed.
     */
    EXPANDED, COLLAPSED, SLIDING;
}

package com.ixsavel.radio.enums;

/**
 * Enum to capture current "playing" state
 */
public enum PlayerMode {
    /**
     * Holds the LIVE and EPISODE values of StationListType, without ALL.
     */
    LIVE, EPISODE;
}

/*
 * Callbacks ChromecastManager calls when a cast session starts, resumes or ends.
 */
package com.ixsavel.radio.interfaces;

public interface ChromecastStateListener {
    void onCastSessionStarted();

    void onCCPlayNext();

    void onCastSessionResumed();

    void onCastSessionEnded();

}

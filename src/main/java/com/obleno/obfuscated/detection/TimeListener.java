package com.obleno.obfuscated.detection;

/**
 * Used to obtain a indication of what the current internal time is within
 * the detector.
 */
public interface TimeListener {
    /**
     * msElapsed is in milliseconds. AbstractDetector ignores it unless a subclass overrides it.
     */
    void onTimeElapsed(long msElapsed);
}

/*
 * Common base for the shake detectors. It forwards construction to AbstractDetector and fixes the
 * extendable time at 10000 ms, that is 10 seconds.
 */
package com.obleno.obfuscated.detector;

import android.content.Context;

import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.detection.AbstractDetector;

public abstract class BaseDetector extends AbstractDetector {
    public BaseDetector(Context context, EventAction eventAction) {
        super(context, eventAction);
    }

    @Override
    public int getExtendableTimeInMillis() {
        return 10000;
    }
}

/*
 * Creative subtype adding media URL, interactive ad and ad parameter getters; in this class each
 * only logs an error and returns null.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.ads.CreativeInfo;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

public class InteractiveCreative extends Creative {

    public String getMediaUrl() {
        Logger.log(LoggingBehavior.ERRORS, "h", "27 Override");
        return null;
    }

    public CreativeInfo getInteractiveAd() {
        Logger.log(LoggingBehavior.ERRORS, "h", "33 Override");
        return null;
    }

    public String getAdParameters() {
        Logger.log(LoggingBehavior.ERRORS, "h", "39 Override");
        return null;
    }
}

/*
 * Creative subtype whose media file getter here only logs an error and returns null.
 */
package com.obleno.obfuscated.vast;

import com.obleno.sdk.csapi.adinfo.vo.MediaFile;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;

public class MediaCreative extends Creative {

    public ArrayList<MediaFile> getMediaFiles() {
        Logger.log(LoggingBehavior.ERRORS, "g", "28 Override");
        return null;
    }
}

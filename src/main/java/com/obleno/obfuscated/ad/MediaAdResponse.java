/*
 * Ad response whose two media lookups pick from mediaFiles by a preference-ordered list of type
 * substrings, matched case-insensitively.
 */
package com.obleno.obfuscated.ad;

import com.obleno.obfuscated.creatives.CompanionAd;
import com.obleno.obfuscated.tracking.EventTracker;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.adinfo.vo.MediaFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MediaAdResponse extends AdResponse {

    public EventList adConfig;

    public EventTracker trackingInfo;

    public ArrayList<CompanionAd> trackingEvents;

    @Override // com.obleno.sdk.csapi.AdResponse
    public MediaFile getOblenoMediaFileOfTypes(String[] types) {
        for (String str : types) {
            Iterator<MediaFile> it = this.mediaFiles.iterator();
            while (true) {
                if (it.hasNext()) {
                    MediaFile next = it.next();
                    if (next.type.toLowerCase(Locale.ROOT).contains(str.toLowerCase(Locale.ROOT))) {
                        return next;
                    }
                } else {
                    break;
                }
            }
        }
        return null;
    }

    @Override // com.obleno.sdk.csapi.AdResponse
    public String getMediaURLOfTypes(String[] types) {
        for (String str : types) {
            MediaFile mediaFile = null;
            Iterator<MediaFile> it = this.mediaFiles.iterator();
            while (true) {
                if (it.hasNext()) {
                    MediaFile next = it.next();
                    if (next.type.toLowerCase(Locale.ROOT).contains(str.toLowerCase(Locale.ROOT))) {
                        mediaFile = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            // A type with no match falls through to the next requested type.
            if (mediaFile != null) {
                return mediaFile.source;
            }
        }
        return null;
    }
}

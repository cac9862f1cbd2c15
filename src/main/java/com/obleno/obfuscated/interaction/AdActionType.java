/*
 * Maps ad action strings to constants by a case-insensitive match against each constant's value.
 */
package com.obleno.obfuscated.interaction;

public enum AdActionType {
    UNKNOWN("unknown"),
    DOWNLOAD_PASS_FILE("downloadPassFile"),
    DOWNLOAD_IMAGE_FILE("downloadImageFile"),
    CALL("call"),
    SEND_EMAIL("sendEmail"),
    NAVIGATE("navigate"),
    BROWSE("browse"),
    SKIP_AD("skip"),
    PERMISSION("permission"),
    CALENDAR("calendar"),
    PLAY_MEDIA_FILE("playMediaFile");


    public String value;

    private AdActionType(String value) {
        this.value = value;
    }

    public static AdActionType fromValue(String str) {
        // Null or empty input gives null, while any other unmatched string gives UNKNOWN, so
        // callers must handle both results.
        if (str == null || str.isEmpty()) {
            return null;
        }
        for (AdActionType vt : AdActionType.values()) {
            if (str.equalsIgnoreCase(vt.value))
                return vt;
        }
        return UNKNOWN;
    }

}

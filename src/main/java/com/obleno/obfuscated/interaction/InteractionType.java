/*
 * Maps interaction strings such as "in-app-notification" to constants, matching them
 * case-insensitively.
 */
package com.obleno.obfuscated.interaction;

public enum InteractionType {

    SHAKE("shake"),
    TAP("tap"),
    SPEECH("speech"),
    DIALOG("in-app-notification");

    public String value;

    private InteractionType(String value) {
        this.value = value;
    }

    public static InteractionType fromValue(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        for (InteractionType vt : InteractionType.values()) {
            if (str.equalsIgnoreCase(vt.value))
                return vt;
        }
        // There is no fallback constant here, so null, empty and unrecognised strings all return
        // null.
        return null;
    }

}

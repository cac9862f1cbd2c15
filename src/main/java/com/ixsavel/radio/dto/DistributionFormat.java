package com.ixsavel.radio.dto;

/**
 * An enumeration which represents the distribution formats.
 */
public enum DistributionFormat {
    MP3("mp3"),
    AAC("aac"),
    DASH("dash"),
    HLS("hls");

    private String text;

    DistributionFormat(String message) {
        this.text = message;
    }

    /**
     * Return the text representation of the enum.
     *
     * @return The string representing the enum.
     */
    public String getText() {
        return this.text;
    }

    /**
     * Returns the enum of the distribution format based on a given string.
     *
     * @param text The given text.
     * @return The enum of the string. If the format doesn't exist, the method will return Null.
     */
    public static DistributionFormat fromString(String text) {
        // Matching ignores case, so "MP3", "Mp3" and "mp3" all give MP3. A null or unknown text
        // falls through to null, so callers must check the result.
        if (text != null) {
            for (DistributionFormat b : DistributionFormat.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return null;
    }
}

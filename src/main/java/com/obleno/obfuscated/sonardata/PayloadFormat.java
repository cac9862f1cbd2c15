package com.obleno.obfuscated.sonardata;

public enum PayloadFormat {
    PROTOBUF("protobuf"),
    JSON("json");
    
    public String label;

    private PayloadFormat(String label) {
        this.label = label;
    }

    /**
     * Case-insensitive match on the label. Null, empty or unknown labels return null rather than
     * throwing.
     */
    public static PayloadFormat fromLabel(String label) {
        if (label == null || label.isEmpty()) {
            return null;
        }
        for (PayloadFormat flavor : values()) {
            if (label.equalsIgnoreCase(flavor.label)) {
                return flavor;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.label;
    }
}

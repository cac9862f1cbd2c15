package com.obleno.obfuscated.vendor;

/**
 * Speech recognisers: the device's own, or Amazon Lex.
 */
public enum ApiFramework implements VendorType {
    NATIVE("native"),
    LEX("lex");

    public String value;

    private ApiFramework(String value) {
        this.value = value;
    }

    public static ApiFramework fromString(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        for (ApiFramework af : ApiFramework.values()) {
            if (str.trim().equalsIgnoreCase(af.value))
                return af;
        }
        return null;
    }
}

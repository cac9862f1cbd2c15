package com.obleno.obfuscated.vendor;

/**
 * Detection methods of a shake: on the device, in a JavaScript page, by URL, or by the gesture-recognition service.
 */
public enum ResourceType implements VendorType {
    NATIVE("native"),
    JAVASCRIPT("javascript"),
    URL("url"),
    GR_SERVICE("gr-service");

    public String value;

    private ResourceType(String value) {
        this.value = value;
    }

    public static ResourceType fromString(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        for (ResourceType rt : ResourceType.values()) {
            if (str.trim().equalsIgnoreCase(rt.value))
                return rt;
        }
        return null;
    }
}

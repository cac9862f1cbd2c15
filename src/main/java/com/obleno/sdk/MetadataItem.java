package com.obleno.sdk;

/**
 * A metadata item used for propulating the metadata data provided to the developer.
 */
public class MetadataItem {
    /**
     * The key of the MetadataItem (eg. songName ;)
     */
    public String key;
    /**
     * The value of the MetadataItem
     */
    public String value;
    /**
     * The position in the stream related to metadata
     */
    public long position;

    /**
     * Create a MetadataItem with given key, value and position.
     */
    public MetadataItem(String inKey, String inValue, long inPosition) {
        this.key = inKey;
        this.value = inValue;
        this.position = inPosition;
    }

    /**
     * Create a MetadataItem with given key and value, and position set to 0.
     */
    public MetadataItem(String inKey, String inValue) {
        this.key = inKey;
        this.value = inValue;
        // Same as the field default. Callers cannot tell this item apart from one created with
        // position 0.
        this.position = 0;
    }
}

package com.obleno.sdk;

import java.util.List;
import java.util.Map;

/**
 * A connection listener hook, where the developer can receive custom metadata and "details" related info.
 */
public interface MetadataConnectionListener {
    /**
     * The function which is providing the metadata list to the developer.
     *
     * @param metadata - The list of metadata items.
     */
    void onMetadata(List<MetadataItem> metadata);

    /**
     * The function which is providing the details info to the developer.
     *
     * @param details The specified details.
     */
    void onReceivedDetailsInfo(Map<String, String> details);
}

/*
 * List preloaded with the createDefault() DetectionConfig for shake, tap, speech and dialog, in
 * that order.
 */
package com.obleno.obfuscated.detection;

import com.obleno.obfuscated.interaction.InteractionType;

import java.util.ArrayList;

public final class DefaultConfigList extends ArrayList<DetectionConfig> {
    public DefaultConfigList() {
        add(DetectionConfig.createDefault(InteractionType.SHAKE));
        add(DetectionConfig.createDefault(InteractionType.TAP));
        add(DetectionConfig.createDefault(InteractionType.SPEECH));
        add(DetectionConfig.createDefault(InteractionType.DIALOG));
    }
}

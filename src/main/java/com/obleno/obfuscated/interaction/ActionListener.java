package com.obleno.obfuscated.interaction;

import com.obleno.obfuscated.interactive.FinishedAction;

import java.util.Map;

/**
 * Listener of the ad actions: their events ("extended", "skip", …) and their end.
 */
public interface ActionListener {
    void onActionEvent(String event, FinishedAction action, Map<String, String> params);

    void onActionFinished(BaseDetector action);
}

package com.obleno.obfuscated.action;

import android.content.Context;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "skip": notifies the listener that the user asked to skip the ad ("skip"); the session then reconnects
 * the stream past the ad.
 */
public class NotificationAction extends BaseDetector {
    public NotificationAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        sendEvent("skip");
        finish();
    }
}

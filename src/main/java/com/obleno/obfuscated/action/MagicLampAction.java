package com.obleno.obfuscated.action;

import android.content.Context;

import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Action "playMediaFile": extends the ad with a media file. Reports "extended" with the action's params
 * ("interactiveInfo": the EventList of the extension, "mediaFileDuration": its length in ms, "mediaFileURL");
 * the listener starts the extension's detectors and the player plays the file.
 */
public class MagicLampAction extends BaseDetector {
    public MagicLampAction(FinishedAction action) {
        super(action);
    }

    @Override
    public void start(Context context) throws Exception {
        sendEvent("extended");
        finish();
    }
}

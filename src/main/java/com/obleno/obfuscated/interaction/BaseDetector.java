package com.obleno.obfuscated.interaction;

import android.content.Context;

import com.obleno.obfuscated.interactive.FinishedAction;

/**
 * Base of the ad actions (obfuscated.action): runs the action of an interaction and reports back to its listener.
 * Not to be confused with the gesture detector base obfuscated.detector.BaseDetector.
 */
public abstract class BaseDetector {
    public final FinishedAction action;
    public ActionListener actionListener;

    public BaseDetector(FinishedAction action) {
        this.action = action;
    }

    public abstract void start(Context context) throws Exception;

    public final String getParam(String key) {
        return this.action.params != null ? this.action.params.get(key) : null;
    }

    public final void sendEvent(String event) {
        if (this.actionListener != null) {
            this.actionListener.onActionEvent(event, this.action, null);
        }
    }

    public final void finish() {
        if (this.actionListener != null) {
            this.actionListener.onActionFinished(this);
        }
    }
}

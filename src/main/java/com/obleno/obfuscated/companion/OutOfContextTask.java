/*
 * Runnable that tells the companion view's listener that the view went out of context; with no
 * listener set it does nothing.
 */
package com.obleno.obfuscated.companion;

import com.obleno.sdk.companionView.OblenoCompanionView;

public class OutOfContextTask implements Runnable {
    public final OblenoCompanionView view;

    public OutOfContextTask(OblenoCompanionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (this.view.companionListener != null) {
            this.view.companionListener.onCompanionViewOutOfContext(this.view);
        }

    }
}

/*
 * Runnable for the video-complete milestone: it logs and tracks AdVideoComplete for the stored ad
 * response through eventHandler, then on dispatcher removes itself from pending tasks and
 * dispatches COMPLETED.
 */
package com.obleno.obfuscated.adrequest;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

public class CompleteEventTask implements Runnable {
    public final AdRequestLoader eventHandler;
    public final AdRequestLoader dispatcher;
    public final AdResponse adResponse;

    public CompleteEventTask(AdRequestLoader dispatcher, AdRequestLoader eventHandler, AdResponse adResponse) {
        this.dispatcher = dispatcher;
        this.eventHandler = eventHandler;
        this.adResponse = adResponse;
    }

    @Override
    public void run() {
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoComplete");
        this.eventHandler.trackEvent(this.adResponse, "AdVideoComplete");
        // Removal comes before dispatch, so the loader drops this task before announcing
        // COMPLETED.
        this.dispatcher.removeTask(this);
        this.dispatcher.dispatchEventType(OblenoAdEvent.AdEventType.COMPLETED);
    }
}

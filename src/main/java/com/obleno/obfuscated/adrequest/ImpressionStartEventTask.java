/*
 * Runnable that marks playback start. It tracks two events for the stored ad response through
 * eventHandler, AdImpression then AdVideoStart. Then, on dispatcher, it removes itself from
 * pending tasks and dispatches IMPRESSION followed by STARTED.
 */
package com.obleno.obfuscated.adrequest;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

public class ImpressionStartEventTask implements Runnable {
    public final AdRequestLoader eventHandler;
    public final AdRequestLoader dispatcher;
    public final AdResponse adResponse;

    public ImpressionStartEventTask(AdRequestLoader eventDispatcher, AdRequestLoader eventHandler, AdResponse adResponse) {
        this.dispatcher = eventDispatcher;
        this.eventHandler = eventHandler;
        this.adResponse = adResponse;
    }

    @Override
    public void run() {
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdImpression");
        this.eventHandler.trackEvent(this.adResponse, "AdImpression");
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoStart");
        this.eventHandler.trackEvent(this.adResponse, "AdVideoStart");
        // Both events are tracked before the task is removed. Listeners always receive IMPRESSION
        // before STARTED, matching the tracking order above.
        this.dispatcher.removeTask(this);
        this.dispatcher.dispatchEventType(OblenoAdEvent.AdEventType.IMPRESSION);
        this.dispatcher.dispatchEventType(OblenoAdEvent.AdEventType.STARTED);
    }
}

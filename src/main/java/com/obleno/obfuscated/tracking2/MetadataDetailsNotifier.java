/*
 * Runnable posted on the main looper by MetadataPoller.notifyDetails to hand one details map to
 * the poller's listeners. When it runs it walks the poller's listener list as it is at that moment
 * and passes the same map instance to each listener whose weak reference has not been cleared.
 */
package com.obleno.obfuscated.tracking2;

import com.obleno.sdk.MetadataConnectionListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MetadataDetailsNotifier implements Runnable {
    public final Map<String, String> details;
    public final MetadataPoller poller;

    public MetadataDetailsNotifier(MetadataPoller metadataPoller, Map<String, String> map) {
        this.poller = metadataPoller;
        this.details = map;
    }

    @Override
    public void run() {
        MetadataPoller metadataPoller = this.poller;
        Map<String, String> map = this.details;
        for (WeakReference<MetadataConnectionListener> weakReference : metadataPoller.listeners) {
            MetadataConnectionListener metadataConnectionListener = weakReference.get();
            if (metadataConnectionListener != null) {
                metadataConnectionListener.onReceivedDetailsInfo(map);
            }
        }
    }
}

package com.obleno.obfuscated.session;

/**
 * Reads the listener id off the main thread.
 */
public class MainThreadStarter implements Runnable {
    public final AdSessionManager adSession;

    public MainThreadStarter(AdSessionManager adSession) {
        this.adSession = adSession;
    }

    @Override
    public void run() {
        AdSessionManager.refreshListenerId(adSession);
    }
}

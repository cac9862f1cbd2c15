/*
 * A TimerTask that calls CompanionManager.refreshCompanions for one manager each time its Timer
 * fires, on the Timer's thread.
 */
package com.obleno.obfuscated.tracking2;

import java.util.TimerTask;

public class CompanionRefreshTask extends TimerTask {
    public final CompanionManager manager;

    public CompanionRefreshTask(CompanionManager companionManager) {
        this.manager = companionManager;
    }

    @Override
    public void run() {
        CompanionManager.refreshCompanions(this.manager);
    }
}

package com.obleno.obfuscated.sonardata;

import com.obleno.obfuscated.sonar.SonarManager;

import java.util.TimerTask;

public class MusicCheckTask extends TimerTask {
    public final SensorCollector owner;

    public MusicCheckTask(SensorCollector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs after the delay and stops collection only if music is still inactive at that point.
        if (!this.owner.audioManager.isMusicActive()) {
            SonarManager.getInstance().stopCollecting();
        }
        // Cleared last so checkMusicIdle can arm another check.
        this.owner.musicCheckPending.set(false);
    }
}

package com.obleno.obfuscated.session;

import java.util.HashMap;

public class SonarInitExtra extends HashMap<String, Object> {
    public final AdSessionManager adSession;

    public SonarInitExtra(AdSessionManager adSession) {
        this.adSession = adSession;
        put("sonar_enabled", 1);
        put("sonar_base_url", adSession.metricsConfig.getSonarBaseUrl());
    }
}

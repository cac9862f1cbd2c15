package com.obleno.obfuscated.session;

import java.util.HashMap;

public class SonarDisabledLog extends HashMap<String, Object> {
    public final AdSessionManager adSession;

    public SonarDisabledLog(AdSessionManager adSession) {
        this.adSession = adSession;
        put("sonar_enabled", 0);
        put("profile_data_disabled", adSession.sonarDisabled ? 1 : 0);
    }
}

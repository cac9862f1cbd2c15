package com.obleno.obfuscated.session;

import com.obleno.sdk.OblenoAdEvent;

public interface AdEventListener {
    void onAdEventType(OblenoAdEvent.AdEventType eventType);
}

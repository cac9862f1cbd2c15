package com.obleno.obfuscated.session;

import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;

public class AdEvent implements OblenoAdEvent {
    public final AdEventType type;
    public final AdData adData;

    public AdEvent(AdEventType type, AdData adData) {
        this.type = type;
        this.adData = adData;
    }

    @Override
    public AdEventType getType() {
        return type;
    }

    @Override
    public AdData getAdData() {
        return adData;
    }
}

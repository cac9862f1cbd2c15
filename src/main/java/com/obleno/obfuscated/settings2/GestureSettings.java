package com.obleno.obfuscated.settings2;

import com.obleno.obfuscated.validation.Validatable;

import org.w3c.dom.Element;

/**
 * Settings of the gesture-recognition service (shake detector "gr-service"), read from the zero-config:
 * <gr-service-settings><service-endpoint-url>ws://…</service-endpoint-url>
 * <upload-interval-milliseconds>500</upload-interval-milliseconds></gr-service-settings>
 */
public class GestureSettings implements Validatable {
    public String serviceEndpointUrl;
    public int uploadIntervalMilliseconds;

    public GestureSettings(Element element) {
        Element settings = (Element) element.getElementsByTagName("gr-service-settings").item(0);
        this.serviceEndpointUrl = settings.getElementsByTagName("service-endpoint-url").item(0).getTextContent().trim();
        this.uploadIntervalMilliseconds = Integer.parseInt(settings.getElementsByTagName("upload-interval-milliseconds").item(0).getTextContent().trim());
    }

    @Override
    public boolean isValid() {
        return this.serviceEndpointUrl != null && !this.serviceEndpointUrl.isEmpty() && this.uploadIntervalMilliseconds > 0;
    }
}

package com.obleno.obfuscated.settings2;

import com.obleno.obfuscated.validation.Validatable;

import org.w3c.dom.Element;

/**
 * Settings of the JavaScript shake detector, read from the zero-config:
 * <javascript-settings><javascript-location>http://…</javascript-location></javascript-settings>
 */
public class JavascriptSettings implements Validatable {
    public String javascriptLocation;

    public JavascriptSettings(Element element) {
        Element settings = (Element) element.getElementsByTagName("javascript-settings").item(0);
        this.javascriptLocation = settings.getElementsByTagName("javascript-location").item(0).getTextContent().trim();
    }

    @Override
    public boolean isValid() {
        return this.javascriptLocation != null && !this.javascriptLocation.isEmpty();
    }
}

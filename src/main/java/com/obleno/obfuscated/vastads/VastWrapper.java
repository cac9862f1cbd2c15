/*
 * Sets up a wrapper ad: the parsed wrapper becomes the template, its ad tag URI becomes
 * wrapperUrl, and a new AdFetcher reports back to this wrapper.
 */
package com.obleno.obfuscated.vastads;

import com.obleno.obfuscated.fetch.AdFetcher;
import com.obleno.obfuscated.vast.CompositeAd;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.w3c.dom.Element;

public class VastWrapper extends CompositeAd {

    public VastWrapper(Element element) {
        super();

        template = new WrapperVastAd(element);
        wrapperUrl = template.getDescription();
        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.a", "265 Override!");
        adRequest = new AdFetcher();
        adRequest.listener = this;
    }
}

/*
 * Declares how clients request ads: requestAd overloads pair DFP tag parameters or generic ad
 * parameters with a multi-request or single-request handler, and setProxy takes a proxy host and
 * port.
 */
package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.handlers.AdMultiRequestHandlerInterface;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;

public interface AdsLoader {

    /**
     * getDecoratedURL on these parameters returns null when a required field is missing.
     */
    void requestAd(DFPAdRequestParameters params, AdMultiRequestHandlerInterface handler) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException;

    void requestAd(AdRequestParameters params, AdMultiRequestHandlerInterface adWizzMultiRequestHandler) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException;

    void requestAd(AdRequestParameters params, AdRequestHandlerInterface handler) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException;

    void setProxy(String host, int port);


}

package com.obleno.sdk.csapi.handlers;

import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.csapi.AdResponse;

/**
 * Receives, on the main thread, the first ad of a request or the request's error.
 */
public interface AdRequestHandlerInterface {

    void onResponseReady(AdResponse adResponse);

    void onResponseError(OblenoSDKError error);
}

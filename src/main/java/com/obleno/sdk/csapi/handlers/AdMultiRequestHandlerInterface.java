package com.obleno.sdk.csapi.handlers;

import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.csapi.AdResponse;

import java.util.ArrayList;

/**
 * Receives, on the main thread, every ad of a request (one per ad of a pod) or the request's error.
 */
public interface AdMultiRequestHandlerInterface {

    void onMultiResponseReady(ArrayList<AdResponse> adResponses);

    void onResponseError(OblenoSDKError error);
}

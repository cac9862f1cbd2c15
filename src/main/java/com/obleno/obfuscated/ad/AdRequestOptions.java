/*
 * Ad request parameters plus a direct selection URL and a delivery type defaulting to client-side.
 */
package com.obleno.obfuscated.ad;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.AdRequestParameters;

public class AdRequestOptions extends AdRequestParameters {

    public String directSelectionUrl;

    public AdData.AdDeliveryType deliveryType = AdData.AdDeliveryType.CLIENT_SIDE;
}

package com.obleno.obfuscated.session;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id (blocking: call it off the main thread).
 */
public class AdIdProvider {

    public static String getAdvertisingId(Context context) throws Exception {
        String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        return id != null ? id : "";
    }

    public static boolean isAdTrackingEnabled(Context context) throws Exception {
        return !AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
    }
}

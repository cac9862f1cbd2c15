package com.obleno.obfuscated.session;

import com.obleno.obfuscated.interactive3.UrlParams;
import com.obleno.sdk.OblenoSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The listener's GDPR consent and the version query parts that go with the SDK's requests.
 */
public class Consent {
    public static String userAgent = System.getProperty("http.agent");

    // the GDPR consent string; null when consent was not asked
    public static String gdprConsentValue;

    public static boolean isGDPRConsentAsked() {
        return gdprConsentValue != null;
    }

    public static String getGDPRQueryItem() {
        return "aw_0_req.gdpr=" + encode(gdprConsentValue) + "&";
    }

    public static String getSDKVersionQueryItem() {
        return "aw_0_1st.version=" + encode(OblenoSDK.getInternalVersion()) + "&";
    }

    public static UrlParams setGDPRQueryItem(UrlParams params) {
        params.queryParams.put("aw_0_req.gdpr", encode(gdprConsentValue));
        return params;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

package com.obleno.obfuscated.sonardata;

import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceTimeInfo extends HashMap<String, Object> {
    public final String locale;

    public DeviceTimeInfo(String locale) {
        this.locale = locale;
        boolean inDST = TimeZone.getDefault().inDaylightTime(new Date());
        // DST savings are in milliseconds and are counted only while daylight time is in effect
        // now, e.g. 3600000 for a one-hour shift; otherwise 0.
        put("dst", inDST ? TimeZone.getDefault().getDSTSavings() : 0);
        // The daylight flag is false, so this is the standard-time short name even during DST.
        put("gmt", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        put("lang", Locale.getDefault().getLanguage());
        put("country", Locale.getDefault().getCountry());
        put("locale", this.locale);
        try {
            put("currency", Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            // default locale has no country, so no currency is known
        }
    }
}

/*
 * Holds one process-wide mutable SDK version string, null until assigned.
 */
package com.obleno.obfuscated.ad;

public class SdkSettings {
    public static String sdkVersion;
}

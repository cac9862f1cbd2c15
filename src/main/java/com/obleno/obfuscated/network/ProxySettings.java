package com.obleno.obfuscated.network;

/**
 * The HTTP proxy set through AdsLoader.setProxy, used for the ad requests.
 */
public class ProxySettings {
    public static String proxyHost;
    public static int proxyPort;
}

/*
 * Empty request type passed to ad builders such as VastAdParser.buildAds.
 */
package com.obleno.obfuscated.request;

public class AdRequest
{
}

/*
 * Adds a single companion URL to the shared ad fields.
 */
package com.obleno.obfuscated.ads;

public class AdExtension extends AdBase {
	public String companionUrl;
}

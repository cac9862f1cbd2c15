/*
 * Mutable pair holding one string key and its string value.
 */
package com.obleno.obfuscated.ads;

public class KeyValue {
	public String value;
	public String key;

	public KeyValue(String key, String value) {
		this.value = value;
		this.key = key;
	}
}

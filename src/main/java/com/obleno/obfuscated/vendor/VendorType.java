package com.obleno.obfuscated.vendor;

/**
 * The detection method of an interaction type, as named by the zero-config's <detector> tag.
 */
public interface VendorType {
}

/*
 * Empty callback type; the geo-activation task casts its callback to an interactive-ads
 * controller.
 */
package com.obleno.obfuscated.geo;

public interface GeoActivationCallback {
}

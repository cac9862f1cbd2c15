/*
 * Callback pair through which a CompositeAd reports load completion or an error to its parent.
 */
package com.obleno.obfuscated.vast;

public interface AdListener2 {
    void onCompleted();

    void onError(String str);
}

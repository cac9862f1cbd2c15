package com.obleno.obfuscated.interactive3;

/**
 * Callback for when the companion fetch task finishes.
 */
public interface FetchCallback {
}

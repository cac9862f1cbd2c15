package com.obleno.obfuscated.validation;

/**
 * Settings read from the zero-config that can tell whether they hold everything they need.
 */
public interface Validatable {
    boolean isValid();
}

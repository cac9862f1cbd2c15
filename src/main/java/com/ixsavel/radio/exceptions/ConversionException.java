package com.ixsavel.radio.exceptions;

/**
 * Thrown when a JSON response of the backend can not be converted to its DTO.
 */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.ixsavel.radio.exceptions;

/**
 * Thrown by the stations service when a request to the backend can not be made.
 */
public class ServiceException extends Exception {
}

package com.obleno.sdk.debug;

/**
 * The kinds of messages the SDK logs.
 */
public enum LoggingBehavior {
    ERRORS,
    INFORMATIONAL,
    DEVELOPER_ERRORS,
    NETWORK_REQUESTS
}

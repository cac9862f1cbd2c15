package com.obleno.sdk;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

/**
 * The server class which tells the OblenoSDK which server to access.
 */
public class OblenoSDKServer {
    /**
     * The protocols a server can be accessed with.
     */
    public enum ServerProtocol {
        /**
         * The constant key for the HTTP protocol.
         */
        HTTP,
        /**
         * The constant key for the HTTPS protocol.
         */
        HTTPS,
        UNKNOWN
    }

    /**
     * These defaults apply only to instances made with new. The factory overwrites both fields.
     */
    public ServerProtocol protocol = ServerProtocol.HTTP;
    public String server = "";

    /**
     * Creates a server with the given protocol.
     * If inserted server string contains `://`, the SDK would log it as error, since the SDK only requires the domain.
     *
     * @param protocol The protocol used for the server.
     * @param server The server address in a valid format.
     *
     * @return A server instance or <code>NULL</code> if the server address was <code>NULL</code> or empty.
     */
    public static OblenoSDKServer createOblenoServer(ServerProtocol protocol, String server) {
        if (server != null && !server.isEmpty()) {
            // A string containing "://" is only logged. It is still accepted and stored unchanged.
            if (server.contains("://")) {
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "Invalid server string: Should be like demo.adserver.example");
            }
            OblenoSDKServer obleno = new OblenoSDKServer();
            // protocol is not checked, so null or UNKNOWN is stored as given.
            obleno.protocol = protocol;
            obleno.server = server;
            return obleno;
        }
        // A null or empty server returns null without logging.
        return null;
    }

    /**
     * Creates an HTTP server.
     * If inserted server string contains `://`, the SDK would log it as error, since the SDK only requires the domain.
     *
     * @param server The server address in a valid format.
     * @return A server instance or <code>NULL</code> if the server address was <code>NULL</code> or empty.
     */
    public static OblenoSDKServer createHTTPServer(String server) {
        return createOblenoServer(ServerProtocol.HTTP, server);
    }

    /**
     * Retrieves the specified protocol enum as a String.
     *
     * @return <code>NULL</code> if ServerProtocol is unknown.
     */
    public String getProtocolString() {
        // A null protocol makes this switch throw NullPointerException. UNKNOWN falls through to
        // null.
        switch (protocol) {
            case HTTP:
                return "http";
            case HTTPS:
                return "https";
        }
        return null;
    }
}

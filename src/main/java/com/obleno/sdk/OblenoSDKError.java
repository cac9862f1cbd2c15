package com.obleno.sdk;

/**
 *
 * The class that describes OblenoSDK errors
 */
public class OblenoSDKError {
    public String message;

    /**
     * Constructs an OblenoSDKError object with a specific message
     * @param message The error message.
     */
    public OblenoSDKError(String message){
        this.message = message;
    }

    @Override
    public String toString(){
        // A null message prints as "OblenoSDKError :null".
        return "OblenoSDKError :" + message;
    }
}

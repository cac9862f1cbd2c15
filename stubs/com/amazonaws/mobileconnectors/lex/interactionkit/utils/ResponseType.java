// Stand-in for the AWS Lex interaction kit (aws-android-sdk-lex, not served): the response types that LexRequestTask asks for.
package com.amazonaws.mobileconnectors.lex.interactionkit.utils;

public enum ResponseType {
    TEXT("text/plain; charset=utf-8"),
    AUDIO_MPEG("audio/mpeg");

    private final String accept;

    ResponseType(String accept) {
        this.accept = accept;
    }

    public String getAccept() {
        return accept;
    }
}

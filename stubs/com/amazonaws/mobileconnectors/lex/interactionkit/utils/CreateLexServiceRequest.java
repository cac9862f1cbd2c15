// Stand-in for the AWS Lex interaction kit (aws-android-sdk-lex, not served): builds a PostContent request
// in the form that LexRequestTask calls it (bot name and alias in place of the kit's InteractionConfig).
package com.amazonaws.mobileconnectors.lex.interactionkit.utils;

import com.amazonaws.services.lexrts.model.PostContentRequest;

import java.io.InputStream;
import java.util.Map;

public final class CreateLexServiceRequest {

    private CreateLexServiceRequest() {
    }

    public static PostContentRequest generatePostContentRequest(Map<String, String> sessionAttributes, String botName,
            String botAlias, ResponseType responseType, InputStream inputStream, String contentType) {
        return new PostContentRequest(botName, botAlias, sessionAttributes, responseType.getAccept(), inputStream,
                contentType);
    }
}

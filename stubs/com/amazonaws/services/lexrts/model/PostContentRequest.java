// Stand-in for the Amazon Lex runtime model (aws-android-sdk-lex, not served): the PostContent request
// that CreateLexServiceRequest builds.
package com.amazonaws.services.lexrts.model;

import java.io.InputStream;
import java.util.Map;

public class PostContentRequest {
    public final String botName;
    public final String botAlias;
    public final Map<String, String> sessionAttributes;
    public final String accept;
    public final InputStream inputStream;
    public final String contentType;
    public String userId;

    public PostContentRequest(String botName, String botAlias, Map<String, String> sessionAttributes, String accept,
            InputStream inputStream, String contentType) {
        this.botName = botName;
        this.botAlias = botAlias;
        this.sessionAttributes = sessionAttributes;
        this.accept = accept;
        this.inputStream = inputStream;
        this.contentType = contentType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

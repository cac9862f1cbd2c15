// Stand-in for the Amazon Lex runtime model (aws-android-sdk-lex, not served): the answer to PostContent, of which
// the SDK reads the transcript of the audio it sent.
package com.amazonaws.services.lexrts.model;

public class PostContentResult {
    private final String inputTranscript;

    public PostContentResult(String inputTranscript) {
        this.inputTranscript = inputTranscript;
    }

    public String getInputTranscript() {
        return inputTranscript;
    }
}

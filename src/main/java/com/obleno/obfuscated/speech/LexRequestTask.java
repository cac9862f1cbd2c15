/*
 * Builds an Amazon Lex PostContent request for a text reply from its detector's bot name, alias,
 * audio input stream and audio media type, and stores it in the detector's request field when run.
 */
package com.obleno.obfuscated.speech;

import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.debug.LoggingBehavior;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.CreateLexServiceRequest;
import com.amazonaws.mobileconnectors.lex.interactionkit.utils.ResponseType;

public class LexRequestTask implements Runnable {

    public final LexDetector detector;

    public LexRequestTask(LexDetector lexDetector) {
        this.detector = lexDetector;
    }

    @Override
    public void run() {
        try {
            LexDetector lexDetector = this.detector;
            lexDetector.request = CreateLexServiceRequest.generatePostContentRequest(null, lexDetector.botName, this.detector.botAlias, ResponseType.TEXT, this.detector.inputStream, this.detector.audioFormat.getMediaType().toString());
        } catch (Throwable th) {
            // Any Throwable is logged as an error with the exception's simple name and message,
            // leaving the request field unchanged.
            TextUtils2.appendMessageAndLog(th, TextUtils2.appendSimpleName(th, TextUtils2.newBuilder("Amazon-Error: "), ": "), LoggingBehavior.ERRORS, LexDetector.getLogTag());
        }
    }
}

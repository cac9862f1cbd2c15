package com.obleno.obfuscated.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.Map;

/**
 * Speech detector on the device's own recogniser: listens during the ad's silence window and looks for the keywords
 * in what it recognises.
 */
public class SilenceDetector extends SpeechDetector implements RecognitionListener {
    public SpeechRecognizer recognizer;

    public SilenceDetector(Context context, EventAction eventAction, int startOffset, int silenceDuration) {
        super(context, eventAction, startOffset, silenceDuration);
    }

    public static boolean hasSilenceParams(Map<String, String> params) {
        return hasRequiredParams(params);
    }

    @Override
    public void startListening() {
        this.recognizer = SpeechRecognizer.createSpeechRecognizer(this.mContext);
        this.recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.mContext.getPackageName());
        this.recognizer.startListening(intent);
        Logger.log(LoggingBehavior.INFORMATIONAL, "SpeechDetector", "Listening for " + this.silenceDuration + " ms");
        this.mHandler.postDelayed(this.nextStepTask, this.silenceDuration);
    }

    @Override
    public void stopListening() {
        if (this.recognizer != null) {
            this.recognizer.stopListening();
        }
    }

    @Override
    public void cleanup() {
        cancelPending();
        if (this.recognizer != null) {
            this.recognizer.destroy();
            this.recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> phrases = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (phrases != null && phrases.size() > 0) {
            matchKeywords(phrases);
        }
    }

    @Override
    public void onError(int error) {
        Logger.log(LoggingBehavior.ERRORS, "SpeechDetector", "Speech recognition failed with error " + error);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}

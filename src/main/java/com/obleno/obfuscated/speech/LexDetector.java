package com.obleno.obfuscated.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.lexrts.AmazonLexRuntimeClient;
import com.amazonaws.services.lexrts.model.PostContentRequest;
import com.amazonaws.services.lexrts.model.PostContentResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Speech detector on Amazon Lex: records the microphone during the ad's silence window, posts the audio to the Lex
 * bot (PostContent, credentials from a Cognito identity pool) and looks for the keywords in the transcript.
 */
public class LexDetector extends SpeechDetector {
    public static final int SAMPLE_RATE = 16000;

    public String botName;
    public String botAlias;
    public AmazonLexRuntimeClient lexClient;
    public PostContentRequest request;
    public InputStream inputStream;
    public AudioEncoding audioFormat = AudioEncoding.LPCM;
    public AudioRecord audioRecord;
    public Thread recordingThread;
    public volatile boolean recording;
    public final ByteArrayOutputStream recordedAudio = new ByteArrayOutputStream();

    /**
     * The audio sent to Lex: what AudioRecord records, 16-bit little-endian PCM, mono, 16 kHz.
     */
    public enum AudioEncoding {
        LPCM("audio/lpcm; sample-rate=16000; sample-size-bits=16; channel-count=1; is-big-endian=false");

        public final String mediaType;

        private AudioEncoding(String mediaType) {
            this.mediaType = mediaType;
        }

        public String getMediaType() {
            return this.mediaType;
        }
    }

    public LexDetector(Context context, EventAction eventAction, String botName, String botAlias, String identityPoolId, String regionType, int startOffset, int silenceDuration) {
        super(context, eventAction, startOffset, silenceDuration);
        this.botName = botName;
        this.botAlias = botAlias;
        Regions region = regionType != null ? Regions.fromName(regionType) : Regions.US_EAST_1;
        this.lexClient = new AmazonLexRuntimeClient(new CognitoCachingCredentialsProvider(context, identityPoolId, region));
        this.lexClient.setRegion(Region.getRegion(region));
    }

    public static String getLogTag() {
        return LexDetector.class.getSimpleName();
    }

    public static boolean hasLexParams(Map<String, String> params) {
        return hasRequiredParams(params);
    }

    @Override
    public void startListening() {
        try {
            final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
            this.audioRecord = record;
            this.recording = true;
            this.recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[bufferSize];
                    while (LexDetector.this.recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read < 0) {
                            break;
                        }
                        LexDetector.this.recordedAudio.write(buffer, 0, read);
                    }
                }
            });
            this.recordingThread.start();
            Logger.log(LoggingBehavior.INFORMATIONAL, getLogTag(), "Listening for " + this.silenceDuration + " ms");
            this.mHandler.postDelayed(this.nextStepTask, this.silenceDuration);
        } catch (Exception e) {
            stopRecording();
            sendError("Could not record audio: " + e.getMessage());
        }
    }

    @Override
    public void stopListening() {
        if (this.audioRecord == null) {
            return;
        }
        stopRecording();
        this.inputStream = new ByteArrayInputStream(this.recordedAudio.toByteArray());
        OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LexDetector.this.postAudio();
            }
        });
    }

    public final void stopRecording() {
        this.recording = false;
        if (this.recordingThread != null) {
            try {
                this.recordingThread.join();
            } catch (InterruptedException ignored) {
            }
            this.recordingThread = null;
        }
        if (this.audioRecord != null) {
            this.audioRecord.stop();
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    public final void postAudio() {
        new LexRequestTask(this).run();
        if (this.request == null) {
            return;
        }
        try {
            this.request.setUserId(OblenoSDK.getListenerID());
            PostContentResult result = this.lexClient.postContent(this.request);
            String transcript = result.getInputTranscript();
            Logger.log(LoggingBehavior.INFORMATIONAL, getLogTag(), "Transcript: " + transcript);
            if (transcript != null && !transcript.isEmpty()) {
                matchKeywords(Collections.singletonList(transcript));
            }
        } catch (Throwable th) {
            TextUtils2.appendMessageAndLog(th, TextUtils2.appendSimpleName(th, TextUtils2.newBuilder("Amazon-Error: "), ": "), LoggingBehavior.ERRORS, getLogTag());
        }
    }

    @Override
    public void cleanup() {
        cancelPending();
        stopRecording();
    }
}

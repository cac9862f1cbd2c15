/*
 * Streams sensor readings to a remote WebSocket service and fires a detection when the service
 * answers. The constructor opens the socket. On open, a serialized device report is sent first,
 * and then a Timer starts calling uploadData2 every sendIntervalMs. Once onTimeout has started
 * collection, sensor events arrive through onSensorChanged and are appended to pendingSamples
 * under a one-permit semaphore. Each upload drains that list into a protobuf-nano
 * TimedEventsMessage and sends it as a binary frame. cleanup stops collection, cancels the timer
 * and closes the socket.
 */
package com.obleno.obfuscated.detector;

import android.content.Context;
import android.hardware.SensorEvent;

import com.obleno.obfuscated.interactive.DetectedEvent;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.settings2.GestureSettings;
import com.obleno.obfuscated.detection.DetectionConfig;
import com.obleno.obfuscated.sonardata.DeviceInfo;
import com.obleno.obfuscated.interaction.InteractionType;
import com.obleno.obfuscated.proto.TimedEventsMessage;
import com.obleno.obfuscated.sensors.SensorType;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.obfuscated.sensor.SensorListener;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.google.protobuf.nano.MessageNano;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketShakeDetector extends BaseDetector implements SensorListener {
    /**
     * Used as both the initial delay and the period of the upload timer, in milliseconds.
     */
    public int sendIntervalMs;
    /**
     * Reused for every upload and cleared after each serialization.
     */
    public TimedEventsMessage sensorBatch;
    /**
     * Samples gathered since the last upload; read and written only while sampleLock is held.
     */
    public List<TimedEventsMessage.TimedEvent> pendingSamples;
    public SensorCollector collector;
    /**
     * Created only when none exists yet, so a later open does not start a second timer.
     */
    public Timer sendTimer;
    /**
     * Stays null when the service location is empty or cannot be parsed, and onTimeout then
     * reports an error instead of collecting.
     */
    public WebSocketClient socket;
    /**
     * One permit makes it a mutex between the thread adding samples and the executor thread
     * draining them.
     */
    public final Semaphore sampleLock = new Semaphore(1);

    public WebSocketShakeDetector(Context context, SensorCollector collector, final EventAction eventAction, String serviceLocation, int uploadInterval) {
        super(context, eventAction);
        this.collector = collector;
        new HashMap();
        this.sendIntervalMs = uploadInterval;
        this.sensorBatch = new TimedEventsMessage();
        this.pendingSamples = new ArrayList();
        URI uri = null;

        // A malformed location is logged, and any other exception, such as the
        // NullPointerException from a null location, is ignored; in both cases no socket is
        // created.
        try {
            uri = new URI(serviceLocation);
        } catch (URISyntaxException e) {
            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.b0.b", TextUtils2.builderOf("Exception type: ").append(e.getClass().getSimpleName()).append(" with message: ").append(e.getMessage()).toString());
        } catch (Exception ignored) {
        }

        if (uri != null && !serviceLocation.isEmpty()) {
            final Map<String, String> headers = new HashMap();
            headers.put("Origin", "http://sdk.example");
            // The last argument is the connect timeout in milliseconds; only the Origin header is
            // added to the handshake.
            this.socket = new WebSocketClient(uri, new Draft_6455(), headers, 10000) {
                public void onOpen(ServerHandshake serverHandshake) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, WebSocketShakeDetector.getTag(), "WebSocket Opened");

                    try {
                        // The device report goes out before any sensor batch because the timer
                        // starts only after it is sent. If building or sending the report throws,
                        // the timer is not started and no batches are sent.
                        byte[] initMessage = MessageNano.toByteArray(DeviceInfo.getDeviceReport(WebSocketShakeDetector.this.mContext, eventAction));
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.b0.b", "WebSocket initMessage data.length=" + initMessage.length);
                        WebSocketShakeDetector.this.socket.send(initMessage);
                        if (WebSocketShakeDetector.this.sendTimer == null) {
                            WebSocketShakeDetector.this.sendTimer = new Timer();
                            WebSocketShakeDetector.this.sendTimer.scheduleAtFixedRate(new SendTimerTask(WebSocketShakeDetector.this), (long) WebSocketShakeDetector.this.sendIntervalMs, (long) WebSocketShakeDetector.this.sendIntervalMs);
                        }
                    } catch (Throwable t) {
                        TextUtils2.logThrowable(t, TextUtils2.appendThrowableName(t, TextUtils2.builderOf("Exception type: "), " with message: "), LoggingBehavior.ERRORS, "com.obleno.obfuscated.b0.b");
                    }

                }

                public void onMessage(String s) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, WebSocketShakeDetector.getTag(), "WebSocket receivedMessage=" + s);
                    // A text frame that parses as true (case-insensitive) or equals ShakeDetected
                    // ignoring case triggers a detection; any other text is only logged.
                    if (Boolean.parseBoolean(s) || s.equalsIgnoreCase("ShakeDetected")) {
                        WebSocketShakeDetector.this.notifyDetected();
                    }

                }

                public void onClose(int i, String s, boolean b) {
                    String message = "WebSocket Close - code: " + i + " reason: " + s;
                    // 1000 is the WebSocket protocol's normal closure code; any other code,
                    // including abnormal drops, is reported through sendError.
                    if (i != 1000) {
                        WebSocketShakeDetector.sendCloseError(WebSocketShakeDetector.this, message);
                    } else {
                        Logger.log(LoggingBehavior.INFORMATIONAL, WebSocketShakeDetector.getTag(), message);
                    }

                }

                public void onError(Exception e) {
                    WebSocketShakeDetector.sendSocketError(WebSocketShakeDetector.this, TextUtils2.builderOf("WebSocket Error ").append(e.getMessage()).toString());
                }
            };
            this.socket.connect();
        }

    }

    /**
     * Static bridges that SendTimerTask and the anonymous socket client use to reach instance
     * methods.
     */
    public static void triggerUpload(WebSocketShakeDetector detector) {
        detector.uploadData2();
    }

    public static void sendSocketError(WebSocketShakeDetector detector, String message) {
        detector.sendError(message);
    }

    public static void sendCloseError(WebSocketShakeDetector detector, String message) {
        detector.sendError(message);
    }

    /**
     * Reads the shake gesture settings and builds the detector; on any failure it logs and returns
     * null, so callers must check the result.
     */
    public static WebSocketShakeDetector create(Context context, EventAction eventAction) {
        try {
            GestureSettings gestureSettings = (GestureSettings) SdkSettings.getInstance().findInteractiveAdsVariable(InteractionType.SHAKE).detector;
            return create(context, eventAction, gestureSettings);
        } catch (NoClassDefFoundError error) {
            // A message mentioning WebSocketClient names the WebSocket library as the missing
            // dependency; any other missing class names the protobuf-nano library.
            String name = !error.getLocalizedMessage().contains("WebSocketClient") ? "com.google.protobuf.nano:protobuf-javanano:x.x.x" : "org.java-websocket:Java-WebSocket:x.x.x";
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "InteractiveAds", "Could not create GRServiceDetector. Missing implementation '" + name + "' from gradle. Exception: " + error.getClass().getSimpleName() + " : " + error.getLocalizedMessage());
        } catch (Throwable t) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", TextUtils2.appendThrowableName(t, TextUtils2.builderOf("Could not create GRServiceDetector with reason: "), " : ").append(t.getLocalizedMessage()).toString());
        }

        return null;
    }

    public static WebSocketShakeDetector create(Context context, EventAction eventAction, GestureSettings gestureSettings) {
        // Uses the shared SensorCollector for the context.
        return new WebSocketShakeDetector(context, SensorCollector.getInstance(context), eventAction, gestureSettings.serviceEndpointUrl, gestureSettings.uploadIntervalMilliseconds);
    }

    @Override
    public void onSensorChanged(SensorType st, SensorEvent e) {
        try {
            // Holding the permit keeps this add from overlapping a drain in uploadData2.
            this.sampleLock.acquire();
            this.pendingSamples.add(toTimedEvent(e));
        } catch (Exception exception) {
            Logger.log(LoggingBehavior.ERRORS, "b", "Exception type: " + exception.getClass().getSimpleName() + " with message: " + exception.getMessage());
        } finally {
            this.sampleLock.release();
        }

    }

    /**
     * Copies the first three sensor values, the accuracy and the raw event timestamp into a
     * TimedEvent, and flags whether the app is in the background. If a step throws, for example on
     * an event with fewer than three values, fields already set are kept and the rest stay at
     * their defaults.
     */
    public static TimedEventsMessage.TimedEvent toTimedEvent(SensorEvent se) {
        TimedEventsMessage.TimedEvent event = new TimedEventsMessage.TimedEvent();

        try {
            event.startValue = se.values[0];
            event.endValue = se.values[1];
            event.level = se.values[2];
            event.kind = se.accuracy;
            event.offsetMillis = se.timestamp;
            event.enabled = !OblenoSDK.isAppOnForeground();
        } catch (Exception ignored) {
        }

        return event;
    }

    @Override
    public void cleanup() {
        DetectedEvent gestureDetectedEvent1 = this.mConfig.method;
        DetectionConfig detectorConfig = SdkSettings.getInstance().findInteractiveAdsVariable(gestureDetectedEvent1.methodType);
        // Collection stops before the timer and socket are torn down. The timer and socket are set
        // to null, so a repeated cleanup skips them.
        if (this.collector != null) {
            this.collector.stopCollecting2(detectorConfig.sensors);
            this.collector.listeners.remove(this);
        }

        if (this.sendTimer != null) {
            this.sendTimer.cancel();
            this.sendTimer.purge();
            this.sendTimer = null;
        }

        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }

    }

    @Override
    public void onTimeout() {
        DetectedEvent gestureDetectedEvent1 = this.mConfig.method;
        DetectionConfig detectorConfig = SdkSettings.getInstance().findInteractiveAdsVariable(gestureDetectedEvent1.methodType);
        // Collection starts only when both a collector and a socket exist; otherwise the missing
        // one is named in the error.
        if (this.collector != null && this.socket != null) {
            this.collector.startCollecting(detectorConfig.sensors, this);
        } else {
            this.sendError(this.collector == null ? "Collector is null" : "WebSocket is null");
        }

    }

    @Override
    public void onAccuracyChanged(SensorType sensorType, int i) {
    }

    /**
     * Runs on the shared executor. Under the lock the pending list is copied into the batch and
     * serialized, and then both are cleared. The lock is released before the network send, so
     * sensor callbacks do not wait on it. A batch serialized while the socket is not OPEN is
     * dropped, because its samples were already cleared.
     */
    public final void uploadData2() {
        try {
            OblenoSDK.OBLENO_SONAR_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    boolean held = false;
                    try {
                        sampleLock.acquire();
                        // held records ownership, so the finally block releases the permit only
                        // when an exception comes before the explicit release.
                        held = true;
                        sensorBatch.primaryEvents = pendingSamples.toArray(sensorBatch.primaryEvents);
                        byte[] data = MessageNano.toByteArray(sensorBatch);
                        sensorBatch.clear();
                        pendingSamples.clear();
                        sampleLock.release();
                        held = false;

                        if (socket != null) {
                            ReadyState state = socket.getReadyState();
                            if (state == ReadyState.OPEN) {
                                try {
                                    socket.send(data);
                                } catch (Exception ex) {
                                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.b0.b", "WebSocket ex=" + ex.getMessage());
                                }
                            }
                        }
                    } catch (Throwable t) {
                        Logger.log(LoggingBehavior.ERRORS, WebSocketShakeDetector.getTag(), "uploadData() exception=" + t.getMessage());
                    } finally {
                        if (held) {
                            sampleLock.release();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // If the executor rejects the task, this is logged, and the samples stay pending for
            // the next run.
            TextUtils2.logThrowable(ex, TextUtils2.builderOf("uploadData() exception="), LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.b0.b");
        }
    }

    public static String getTag() {
        return "b";
    }
}

/*
 * Timer task scheduled at the WebSocket detector's send interval. Each run calls triggerUpload,
 * which hands batching and sending to an executor instead of doing them on the timer thread.
 */
package com.obleno.obfuscated.detector;

import java.util.TimerTask;

public class SendTimerTask extends TimerTask {
    public final WebSocketShakeDetector detector;

    public SendTimerTask(WebSocketShakeDetector webSocketShakeDetector) {
        this.detector = webSocketShakeDetector;
    }

    @Override
    public void run() {
        WebSocketShakeDetector.triggerUpload(this.detector);
    }
}

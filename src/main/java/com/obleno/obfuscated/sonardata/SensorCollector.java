package com.obleno.obfuscated.sonardata;

import android.content.Context;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.sensor.SensorListener;
import com.obleno.obfuscated.sensors.SensorEntry;
import com.obleno.obfuscated.sensors.SensorType;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.sonar.SonarManager;
import com.obleno.obfuscated.tracking2.AdBreakManager;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SensorCollector implements SensorListener {
    public Context context;
    public AudioManager audioManager;
    public HashMap<String, ArrayList<Object>> sensorData;
    public final Semaphore lock = new Semaphore(1);
    public Handler handler;
    public com.obleno.obfuscated.sensor.SensorCollector uploader;
    public Timer reportTimer;
    public Timer checkTimer;
    public Timer uploadTimer;

    public AtomicBoolean adActive = new AtomicBoolean(false);
    public AtomicBoolean uploadPending = new AtomicBoolean(false);
    public AtomicBoolean uploadRequested = new AtomicBoolean(false);
    public AtomicInteger sensorDataCount = new AtomicInteger();
    public AtomicBoolean musicCheckPending = new AtomicBoolean(false);
    public long firstEntryEpoch;
    public final long collectionPeriod = SdkSettings.getInstance().sonarDynamicUploadInterval;
    public final String logTag = SensorCollector.class.getSimpleName();
    public int delayMs = 10000;

    public HashMap<String, String> sensorNames = new HashMap<String, String>() {
        {
            put(SensorType.ACCELEROMETER.sensorName, "acc");
            put(SensorType.GYROSCOPE.sensorName, "gyro");
        }
    };

    public SensorCollector(Context appContext) {
        this.context = appContext;
        this.firstEntryEpoch = 0L;
        this.sensorData = new HashMap<>();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void scheduleMusicCheck(final long periodMs) {
        cancelCheckTimer();
        this.checkTimer = new Timer();
        this.checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SensorCollector.checkMusicIdle(SensorCollector.this);
                // Skip runs that were delayed by more than half a period
                if (System.currentTimeMillis() - this.scheduledExecutionTime() < periodMs / 2) {
                    SensorCollector.this.uploadPending.set(true);
                    OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new SensorUploadTask(SensorCollector.this, null));
                }
            }
        }, periodMs, periodMs);
    }

    public void startReporting() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        if (this.reportTimer != null) {
            this.reportTimer.cancel();
            this.reportTimer.purge();
            this.reportTimer = null;
        }
        this.reportTimer = new Timer();
        this.reportTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - this.scheduledExecutionTime() < SdkSettings.getInstance().sonarDynamicCheckInterval / 2) {
                    SensorCollector.this.startPolling();
                }
            }
        }, 0, SdkSettings.getInstance().sonarDynamicCheckInterval);
    }

    public final void cancelCheckTimer() {
        if (this.checkTimer != null) {
            this.checkTimer.cancel();
            this.checkTimer.purge();
            this.checkTimer = null;
        }
    }

    public void stop() {
        if (this.reportTimer != null) {
            this.reportTimer.cancel();
            this.reportTimer.purge();
            this.reportTimer = null;
        }
        if (this.uploadRequested.get()) {
            this.uploadRequested.set(false);
            this.uploader.stopCollecting2(SdkSettings.getInstance().getSensors());
            this.uploader.listeners.remove(this);
        }
        cancelUploadTimer();
        uploadData();
    }

    public final void cancelUploadTimer() {
        if (this.uploadTimer != null) {
            this.uploadTimer.cancel();
            this.uploadTimer.purge();
            this.uploadTimer = null;
        }
    }

    public final void uploadData() {
        try {
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (SensorCollector.this.sensorDataCount.get() >= 100) {
                            SensorCollector.this.lock.acquire();
                            HashMap sensorDataClone = (HashMap) SensorCollector.this.sensorData.clone();
                            SensorCollector.this.sensorData.clear();
                            SensorCollector.this.sensorDataCount.set(0);
                            SensorCollector.this.lock.release();
                            SensorCollector.this.sendDynamicData(sensorDataClone);
                            return;
                        }
                        Logger.log(LoggingBehavior.ERRORS, SensorCollector.this.logTag, "SensorDataContainer size under minimum limit. Container: " + SensorCollector.this.sensorDataCount.get() + " Limit: 100");
                    } catch (InterruptedException e) {
                        Logger.log(LoggingBehavior.ERRORS, SensorCollector.this.logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            TextUtils2.logException(exception, TextUtils2.builderOf("uploadData() exception="), LoggingBehavior.ERRORS, this.logTag);
        }
    }

    public final HashMap<String, Object> buildAdInfo(final AdBreak adBreak) {
        return new HashMap<String, Object>() {
            {
                put("adDuration", adBreak.duration);
                put("epoch", System.currentTimeMillis());
                put("adID", adBreak.id);
            }
        };
    }

    public void registerAdListener(final AdBreakManager adBreakManager) {
        if (adBreakManager != null) {
            adBreakManager.listeners.add(new AdBreakManager.Listener() {
                @Override
                public void onAdBreakStarted(AdBreak adBreak) {
                    if (SensorCollector.this.adActive.get()) {
                        HashMap<String, Object> adInfo = SensorCollector.this.buildAdInfo(adBreak);
                        SensorCollector.this.uploadPending.set(true);
                        OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new SensorUploadTask(SensorCollector.this, adInfo));
                        SensorCollector.this.scheduleMusicCheck(SdkSettings.getInstance().sonarPollingAdBreakInterval);
                    }
                }

                @Override
                public void onAdBreakFinished(boolean b) {
                    if (SensorCollector.this.adActive.get()) {
                        SensorCollector.this.scheduleMusicCheck(SdkSettings.getInstance().sonarPollingInterval);
                    }
                }
            });
        }
    }

    public final void startPolling() {
        final List<SensorEntry> sensors = SdkSettings.getInstance().getSensors();
        cancelUploadTimer();
        this.uploadTimer = new Timer();
        this.uploadTimer.scheduleAtFixedRate(new PollingTask(this), this.collectionPeriod, this.collectionPeriod);
        if (this.uploader != null) {
            this.uploadRequested.set(true);
            this.uploader.startCollecting(sensors, this);
        }
        // Stop collecting and upload once the collect time has elapsed
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SensorCollector.this.uploadRequested.get()) {
                    SensorCollector.this.uploadRequested.set(false);
                    SensorCollector.this.uploader.stopCollecting2(sensors);
                    SensorCollector.this.uploader.listeners.remove(SensorCollector.this);
                }
                SensorCollector.this.cancelUploadTimer();
                SensorCollector.this.uploadData();
            }
        }, SdkSettings.getInstance().sonarDynamicCollectTime);
    }

    @Override
    public void onSensorChanged(SensorType sensorType, SensorEvent sensorEvent) {
        if (this.sensorDataCount.get() > 3000) {
            Logger.log(LoggingBehavior.ERRORS, this.logTag, "SensorDataContainerCounter limit has been reached: 3000");
            return;
        }
        this.sensorDataCount.getAndIncrement();
        if (this.sensorData.isEmpty()) {
            this.firstEntryEpoch = System.currentTimeMillis();
        }
        String sensorName = this.sensorNames.get(sensorType.sensorName);
        if (sensorName == null) {
            sensorName = sensorType.sensorName;
        }
        try {
            this.lock.acquire();
            ArrayList<Object> samplesList = this.sensorData.get(sensorName);
            if (samplesList == null) {
                samplesList = new ArrayList<>(1000);
            }
            samplesList.add(com.obleno.obfuscated.sensor.SensorCollector.toSensorData(sensorEvent));
            this.sensorData.put(sensorName, samplesList);
        } catch (InterruptedException e) {
            Logger.log(LoggingBehavior.ERRORS, this.logTag, e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            this.lock.release();
        }
    }

    public void sendDynamicData(HashMap<String, Object> data) {
        data.putAll(DeviceInfo.getBaseInfo());
        data.put("firstEntryEpoch", Long.valueOf(this.firstEntryEpoch));
        SonarManager.sendRequest(SonarCategory.DYNAMIC, data);
    }

    // Schedules a stop of the collection if no music is playing
    public static void checkMusicIdle(SensorCollector activity) {
        if (!activity.audioManager.isMusicActive() && !activity.musicCheckPending.get()) {
            activity.musicCheckPending.set(true);
            new Timer().schedule(new MusicCheckTask(activity), activity.delayMs);
        }
    }

    @Override
    public void onAccuracyChanged(SensorType sensorType, int i) {
    }

}

/*
 * Runs interactive ads: it turns an ad's event list into running detectors (shake, speech,
 * dialog), and when one detects it tracks the event, gives feedback, starts the matching action
 * and reports to the listener. Ad data enters through handleAdBreak, either straight from a
 * client-side break or through a direct-selection request for a server-side one, and flows into
 * handleAdResponse, startDetectors and postDelayedCheck, which schedules cancelDetectors for the
 * end of the ad. Detectors call back through the DetectionListener methods, which lead to
 * trackEvents and handleAction; actions call back through onActionFinished and onActionEvent,
 * where an "extended" event starts a new round of detectors. The detectors list, activeActions,
 * pendingActions and the single handler/pendingRunnable pair are the state these paths share. On
 * API level 28 and up, actions raised while the app is in the background are held until the
 * lifecycle callback sees a return to the foreground.
 */
package com.obleno.obfuscated.interactive2;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obleno.obfuscated.action.BrowserAction;
import com.obleno.obfuscated.action.CallAction;
import com.obleno.obfuscated.action.LinkAction;
import com.obleno.obfuscated.action.MagicLampAction;
import com.obleno.obfuscated.action.NotificationAction;
import com.obleno.obfuscated.action.PassbookAction;
import com.obleno.obfuscated.action.QrCodeAction;
import com.obleno.obfuscated.action.ScheduleCalendarAction;
import com.obleno.obfuscated.action.TextAction;
import com.obleno.obfuscated.action.WebViewAction;
import com.obleno.obfuscated.addata.AdBreak;
import com.obleno.obfuscated.detection.AbstractDetector;
import com.obleno.obfuscated.detection.DetectionConfig;
import com.obleno.obfuscated.detection.DetectionListener;
import com.obleno.obfuscated.detection.InactivityRunnable;
import com.obleno.obfuscated.detection.TimeListener;
import com.obleno.obfuscated.sonardata.DeviceInfo;
import com.obleno.obfuscated.interactive.DetectedEvent;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.interactive.EventList;
import com.obleno.obfuscated.interactive.FinishedAction;
import com.obleno.obfuscated.interactive.InteractiveEvent;
import com.obleno.obfuscated.geo.GeoActivationCallback;
import com.obleno.obfuscated.geo.GeoActivationConfig;
import com.obleno.obfuscated.geo.GeoActivationTrigger;
import com.obleno.obfuscated.settings2.GestureSettings;
import com.obleno.obfuscated.interaction.ActionListener;
import com.obleno.obfuscated.interaction.BaseDetector;
import com.obleno.obfuscated.bridge.SonarMapper;
import com.obleno.obfuscated.interactive4.InteractiveAdController;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.interactive3.UrlParams;
import com.obleno.obfuscated.ad.AdRequestOptions;
import com.obleno.obfuscated.ad.MediaAdResponse;
import com.obleno.obfuscated.vendor.ResourceType;
import com.obleno.obfuscated.sensor.SensorCollector;
import com.obleno.obfuscated.sensors.SensorEntry;
import com.obleno.obfuscated.session.ActivityHolder;
import com.obleno.obfuscated.session.AdDataProvider;
import com.obleno.obfuscated.session.AdEventHub;
import com.obleno.obfuscated.session.PermissionUtils;
import com.obleno.obfuscated.settings.SdkSettings;
import com.obleno.obfuscated.detector.AccelShakeDetector;
import com.obleno.obfuscated.detector.WebSocketShakeDetector;
import com.obleno.obfuscated.interaction.InteractionType;
import com.obleno.obfuscated.text.TextUtils2;
import com.obleno.sdk.AdData;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.MetadataConnectionListener;
import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The controller is the listener for every detector it starts in startDetectors and onError and
 * for every action it starts, so all those callbacks meet here; only the gesture-recognition
 * detector reports through DetectorEventListener instead.
 */
public class InteractiveAdsController implements DetectionListener, ActionListener, InteractiveAdsManager, GeoActivationCallback {
    public Context context;
    public NotificationChannel notificationChannel;
    /**
     * -1 is passed unchanged to InteractiveAdsUtils.showNotification until
     * setNotificationSmallIcon supplies another value.
     */
    public int notificationSmallIcon = -1;
    /**
     * Static, so setNotificationType on any controller changes the feedback that every controller
     * gives in onEventWithParams.
     */
    public static InteractiveAdsManager.NotificationType notificationType = InteractiveAdsManager.NotificationType.SOUND_AND_VIBRATE;
    public OblenoPlaybackSessionConfiguration playbackSessionConfiguration;
    public String currentSessionId;
    /**
     * Copy-on-write, so the loops here walk a snapshot while callbacks add or remove detectors;
     * onFinished is the only place that removes entries.
     */
    public List<TimeListener> detectors = new CopyOnWriteArrayList();
    /**
     * Holds the geo-activation shake detector, which is never added to detectors, so
     * cancelDetectors and stopMatchingDetectors do not reach it.
     */
    public TimeListener currentDetector;
    /**
     * Holds actions whose start succeeded; onActionFinished removes each one.
     */
    public List<BaseDetector> activeActions = new CopyOnWriteArrayList();
    public InteractiveAdsListener listener;
    /**
     * Overwritten each time startDetectors starts a detector, so with several events it holds the
     * start of the most recent one, and interactionDelay is measured from there.
     */
    public long detectorStartTime;
    /**
     * Milliseconds from detectorStartTime to a detection, sent as the shakeTimeOffset query
     * parameter on "detected" tracking URLs.
     */
    public long interactionDelay;
    /**
     * A set, so an action equal to one already queued is held once.
     */
    public Set<FinishedAction> pendingActions = new CopyOnWriteArraySet();
    public AdDataProvider adDataProvider;
    /**
     * Player position minus the ad timestamp, written by startDetectors, possibly later on the
     * main thread.
     */
    public long playerOffset;
    /**
     * handler and pendingRunnable are created together in postDelayedCheck and cleared together in
     * cancelDetectors, so at most one cancel is scheduled at a time.
     */
    public Handler handler;
    public Runnable pendingRunnable;
    /**
     * Query parameter name that trackEvents adds to "detected" URLs.
     */
    public static String shakeTimeOffsetKey = "shakeTimeOffset";
    public MetadataConnectionListener metadataListener;
    public ActivityHolder activityHolder;
    /**
     * Registered with AdEventHub in the constructor; only onForeground does any work.
     */
    public AdEventHub.AppLifecycleCallback lifecycleListener = new AdEventHub.AppLifecycleCallback() {
        @Override
        public void onForeground() {
            try {
                // run the actions that were postponed while the app was in the background
                Iterator<FinishedAction> iterator = InteractiveAdsController.this.pendingActions.iterator();

                while(iterator.hasNext()) {
                    FinishedAction action = iterator.next();
                    InteractiveAdsController.this.handleAction(action);
                }

                // The clear runs only after every queued action has gone through handleAction; an
                // exception inside the loop skips it and leaves the set for the next onForeground.
                InteractiveAdsController.this.pendingActions.clear();
            } catch (Throwable throwable) {
                TextUtils2.logException(throwable, TextUtils2.appendExceptionName(throwable, TextUtils2.builderOf("Exception type: "), " with message: "), LoggingBehavior.ERRORS, "InteractiveAds");
            }

        }

        @Override
        public void onBackground() {
        }
    };

    /**
     * Registering the lifecycle callback on the shared AdEventHub instance is what lets a later
     * return to the foreground replay pendingActions.
     */
    public InteractiveAdsController(Context context, AdDataProvider adDataProvider, InteractiveAdsListener listener, ActivityHolder activityHolder) {
        this.context = context;
        this.adDataProvider = adDataProvider;
        this.listener = listener;
        this.activityHolder = activityHolder;
        AdEventHub.instance.registerCallback(this.lifecycleListener);
    }

    /**
     * Marks the request with sdkiad=1, then adds a "1" flag for each capability the checks below
     * find; the permission status string from DeviceInfo is added in every case. The same params
     * object is changed in place and returned.
     */
    public UrlParams addRequestParams(UrlParams params) {
        params.queryParams.put("sdkiad", "1");
        TelephonyManager mTelephonyMgr = (TelephonyManager)this.context.getSystemService("phone");
        // A phone type of 0 means the device has no phone radio, so "call" is sent only when the
        // device reports one.
        if (mTelephonyMgr != null && mTelephonyMgr.getPhoneType() != 0) {
            params.queryParams.put("call", "1");
        }

        // Checks whether any installed activity can view a pkpass file; the intent is only
        // resolved against the package manager and never started, so nothing is fetched from the
        // URL.
        Intent passbookIntent = new Intent();
        passbookIntent.setFlags(268435456);
        passbookIntent.setAction("android.intent.action.VIEW");
        passbookIntent.addCategory("android.intent.category.BROWSABLE");
        passbookIntent.setDataAndType(Uri.parse("http://0.0.0.0/0.pkpass"), "application/vnd.apple.pkpass");
        if (passbookIntent.resolveActivity(this.context.getPackageManager()) != null) {
            params.queryParams.put("pkpass", "1");
        }

        // Non-null only while ActivityHolder holds an activity.
        if (this.getActivity() != null) {
            params.queryParams.put("inAppNotif", "1");
        }

        // 0 is the granted result of checkCallingOrSelfPermission.
        if (this.context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            params.queryParams.put("wrt_ext_storage", "1");
        }

        // The one RECORD_AUDIO permission sets both the mic and speech flags.
        if (this.context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == 0) {
            params.queryParams.put("mic", "1");
            params.queryParams.put("speech", "1");
        }

        String permissionsQuery = DeviceInfo.getPermissionsStatus(this.context);
        params.queryParams.put("aw_0_req.permissions", permissionsQuery);
        return params;
    }

    public OblenoPlaybackSessionConfiguration getPlaybackSessionConfiguration() {
        return this.playbackSessionConfiguration;
    }

    public Activity getActivity() {
        return this.activityHolder.activity;
    }

    /**
     * Ends the ad's detection window. It first drops any scheduled cancel, then treats each
     * detector by its extendable time: 0 stops it now, and a positive value posts an
     * InactivityRunnable on the detector's own handler after that many ms (5000 gives a 5 s
     * delay); a negative value leaves the detector running. Detectors are not removed from the
     * list here.
     */
    public final void cancelDetectors() {
        // Clearing both fields makes the next postDelayedCheck build a fresh handler and runnable.
        if (this.handler != null && this.pendingRunnable != null) {
            this.handler.removeCallbacks(this.pendingRunnable);
            this.pendingRunnable = null;
            this.handler = null;
        }

        Iterator<TimeListener> iterator = this.detectors.iterator();

        while(iterator.hasNext()) {
            // Every entry in detectors must be an AbstractDetector for this cast to hold.
            AbstractDetector detector = (AbstractDetector)iterator.next();
            if (detector.mExtendableTimeInMillis == 0) {
                detector.stopIfNotStopped();
            } else if (detector.mExtendableTimeInMillis > 0) {
                InactivityRunnable runnable = new InactivityRunnable(detector);
                detector.mHandler.postDelayed(runnable, detector.mExtendableTimeInMillis);
            }
        }

    }

    @Override
    public InteractiveAdsManager.NotificationType getNotificationType() {
        return notificationType;
    }

    @Override
    public void setNotificationChannel(NotificationChannel notificationChannel) {
        this.notificationChannel = notificationChannel;
    }

    @Override
    public void setNotificationSmallIcon(int notificationSmallIcon) {
        this.notificationSmallIcon = notificationSmallIcon;
    }

    @Override
    public void setNotificationType(InteractiveAdsManager.NotificationType notificationType) {
        InteractiveAdsController.notificationType = notificationType;
    }

    /**
     * Stops every tracked detector of exactly the same runtime class as the new one (a subclass
     * does not match), so two detectors of one kind do not run side by side. Nothing is stopped
     * when the new detector is an InteractiveAdController. stop does not take them out of
     * detectors.
     */
    public final void stopMatchingDetectors(TimeListener detector) {
        Iterator<TimeListener> iterator = this.detectors.iterator();

        while(iterator.hasNext()) {
            TimeListener d = iterator.next();
            if (d.getClass() == detector.getClass() && !(detector instanceof InteractiveAdController)) {
                AbstractDetector ad = (AbstractDetector)d;
                ad.stop();
            }
        }

    }

    /**
     * Starts a shake detector whose detection goes to a GeoActivationTrigger for the campaign URL
     * rather than to this controller. It needs a non-null, enabled config, a URL that parses after
     * decorateURL, geolocation enabled in SdkSettings and location permission; if any of these is
     * missing, nothing starts.
     */
    public void handleDynamicGeoActivation(GeoActivationConfig geoActivationConfig) {
        boolean dynamicGeoActivationEnabled = geoActivationConfig != null && geoActivationConfig.enabled;
        if (dynamicGeoActivationEnabled) {
            URL url = null;

            try {
                // A URL that fails to parse is logged and leaves url null, which skips the rest.
                url = new URL(OblenoSDK.decorateURL(geoActivationConfig.campaignUrl));
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", TextUtils2.appendExceptionName(e, TextUtils2.builderOf("DynamicGeoActivation Error: "), " message:").append(e.getLocalizedMessage()).toString());
            }

            if (url != null && SdkSettings.getInstance().geolocationEnabled && PermissionUtils.hasLocationPermission(this.context)) {
                EventAction eventAction = new EventAction(null, new DetectedEvent(InteractionType.SHAKE));
                AccelShakeDetector accelShakeDetector = new AccelShakeDetector(SensorCollector.getInstance(this.context), eventAction);
                this.currentDetector = accelShakeDetector;
                GeoActivationTrigger trigger = new GeoActivationTrigger(this, url);
                accelShakeDetector.mListener = trigger;
                // Only the inactivity timer is started; unlike startDetectors, this path calls
                // neither onTimeElapsed nor stopMatchingDetectors.
                accelShakeDetector.startInactivityTimer();
            }
        }

    }

    /**
     * Maps the action type to a BaseDetector subclass, then starts it now or queues it. A null
     * action does nothing; a null type, UNKNOWN or any unlisted type only logs and builds no
     * detector.
     */
    public final void handleAction(FinishedAction action) {
        if (action != null) {
            BaseDetector actionDetector = null;
            if (action.actionType == null) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Received NULL action!");
            } else {
                // ordinal 0 is the unknown action type
                switch(action.actionType) {
                    case UNKNOWN:
                        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Received unknown action! Do nothing...");
                        break;
                    case SKIP_AD:
                        actionDetector = new NotificationAction(action);
                        break;
                    case DOWNLOAD_IMAGE_FILE:
                        actionDetector = new QrCodeAction(action);
                        break;
                    case CALENDAR:
                        actionDetector = new ScheduleCalendarAction(action);
                        break;
                    case PLAY_MEDIA_FILE:
                        actionDetector = new MagicLampAction(action);
                        break;
                    case CALL:
                        actionDetector = new CallAction(action);
                        break;
                    case SEND_EMAIL:
                        actionDetector = new TextAction(action);
                        break;
                    case PERMISSION:
                        actionDetector = new WebViewAction(action);
                        break;
                    case NAVIGATE:
                        actionDetector = new LinkAction(action);
                        break;
                    case BROWSE:
                        actionDetector = new BrowserAction(action);
                        break;
                    case DOWNLOAD_PASS_FILE:
                        actionDetector = new PassbookAction(action);
                        break;
                    default:
                        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Interactive Action not defined");
                }
            }

            if (actionDetector != null) {
                actionDetector.actionListener = this;
                // On API 28 and up, while the hub reports background, the FinishedAction itself is
                // queued rather than the built detector, so onForeground builds a new detector
                // through this method.
                if (Build.VERSION.SDK_INT >= 28 && !AdEventHub.instance.isInForeground) {
                    this.pendingActions.add(action);
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", TextUtils2.builderOf("Android 10 in background. ").append(actionDetector.getClass().getSimpleName()).append(" is added to pending actions").toString());
                } else {
                    // A start that throws is logged and the action is not added to activeActions,
                    // so onActionFinished will not see it.
                    try {
                        actionDetector.start(this.context);
                        this.activeActions.add(actionDetector);
                    } catch (Exception e) {
                        TextUtils2.logException(e, TextUtils2.builderOf("Action ").append(actionDetector.getClass().getSimpleName()).append(" failed to start with reason: "), LoggingBehavior.ERRORS, "InteractiveAds");
                    }

                }
            }
        }
    }

    /**
     * detector.action and its notifications map must be non-null. The "finished" notification is
     * shown only under the conditions in showNotification.
     */
    public void onActionFinished(BaseDetector detector) {
        this.showNotification(detector.action.notifications.get("finished"));
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onActionFinished: ").append(detector.getClass().getSimpleName()).toString());
        this.activeActions.remove(detector);
    }

    /**
     * Runs the action of the first event only and ignores the rest; an empty events list throws
     * IndexOutOfBoundsException.
     */
    public void handleEventList(EventList eventList) {
        EventAction ea = eventList.events.get(0);
        this.handleAction(ea.action);
    }

    /**
     * Called by the runnable that postDelayedCheck posts on the main looper.
     */
    public static void cancelDetectorsOf(InteractiveAdsController controller) {
        controller.cancelDetectors();
    }

    /**
     * Starts detectors for a media ad's event list and schedules the cancel for timeToComplete
     * minus timestamp ms. For example, 30000 and 1200 give 28800. A response that is not a
     * MediaAdResponse fails the cast, which is caught and logged; with no config or no events
     * nothing starts and no cancel is scheduled.
     */
    public final void handleAdResponse(AdResponse adResponse, long timeToComplete, long timestamp) {
        try {
            MediaAdResponse mediaResponse = (MediaAdResponse)adResponse;
            if (mediaResponse.adConfig == null || mediaResponse.adConfig.events.size() == 0) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "No interactiveInfo object!");
                return;
            }

            this.startDetectors(mediaResponse.adConfig, timestamp);
            this.postDelayedCheck(timeToComplete - timestamp);
        } catch (Exception e) {
            TextUtils2.logException(e, TextUtils2.appendExceptionName(e, new StringBuilder(), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
        }

    }

    public final void startDetectors(EventList config, final long timestamp) {
        // The player position is read on the main looper; off it, the read is posted, so
        // playerOffset may be written after the detectors below have started. With a session
        // configuration but no player, playerOffset keeps its previous value.
        if (this.playbackSessionConfiguration != null) {
            final OblenoSimpleMediaPlayer player = this.playbackSessionConfiguration.player;
            if (player != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    this.playerOffset = player.getCurrentPosition() - timestamp;
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            InteractiveAdsController.this.playerOffset = player.getCurrentPosition() - timestamp;
                        }
                    });
                }
            }
        } else {
            this.playerOffset = 0L;
        }

        Iterator<EventAction> eventIterator = config.events.iterator();

        while(eventIterator.hasNext()) {
            EventAction eventAction = eventIterator.next();
            // An event whose method type has no DetectionConfig in SdkSettings leaves
            // canStartDetector false and is logged below.
            DetectionConfig detectionConfig = SdkSettings.getInstance().findInteractiveAdsVariable(eventAction.method.methodType);
            boolean canStartDetector = false;
            if (detectionConfig != null) {
                // the first two detection types need every sensor to be named, types 2 and 3 need no sensors
                switch(detectionConfig.detectionType.ordinal()) {
                    case 0:
                    case 1:
                        canStartDetector = true;
                        Iterator<SensorEntry> sensorIterator = detectionConfig.sensors.iterator();

                        while(sensorIterator.hasNext()) {
                            SensorEntry sensor = sensorIterator.next();
                            if (sensor.sensorType == null || sensor.sensorType.sensorName == null || sensor.sensorType.sensorName.isEmpty()) {
                                canStartDetector = false;
                                break;
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        canStartDetector = true;
                        break;
                    default:
                }
            }

            if (canStartDetector) {
                Context appContext = this.context;
                InteractionType methodType = eventAction.method.methodType;
                TimeListener detector = null;
                // Only method ordinals 0, 2 and 3 create a detector, each from the detectionMethod
                // of the SHAKE, SPEECH or DIALOG config; any other ordinal gets no detector and no
                // log.
                if (methodType != null) {
                    int typeOrdinal = methodType.ordinal();
                    if (typeOrdinal == 0) {
                        detector = SonarMapper.createDetector(SdkSettings.getInstance().findInteractiveAdsVariable(InteractionType.SHAKE).detectionMethod, appContext, eventAction);
                    } else if (typeOrdinal == 2) {
                        detector = SonarMapper.createDetector(SdkSettings.getInstance().findInteractiveAdsVariable(InteractionType.SPEECH).detectionMethod, appContext, eventAction);
                    } else if (typeOrdinal == 3) {
                        detector = SonarMapper.createDetector(SdkSettings.getInstance().findInteractiveAdsVariable(InteractionType.DIALOG).detectionMethod, appContext, eventAction);
                    }
                }

                if (detector != null) {
                    // Older detectors of the same class are stopped before the start time is
                    // recorded and the new one is added, so the stop does not hit the detector
                    // being started.
                    this.stopMatchingDetectors(detector);
                    this.detectorStartTime = System.currentTimeMillis();
                    this.detectors.add(detector);
                    AbstractDetector detector1 = (AbstractDetector)detector;
                    detector1.mListener = this;
                    // Passes the negated timestamp as elapsed time: 0 for client-side breaks and
                    // events from an "extended" action, and minus the request duration for
                    // server-side breaks.
                    detector.onTimeElapsed(-timestamp);
                    detector1.startInactivityTimer();
                    Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onDetectorStarted: ").append(detector.getClass().getSimpleName()).toString());
                    this.showNotification(eventAction.method.notifications.get("started"));
                    // When the gesture service is enabled for native shake, a second shake
                    // detector built from the first SHAKE/GR_SERVICE config runs beside the
                    // accelerometer one; if no such config exists, only the accelerometer detector
                    // runs.
                    if (SdkSettings.getInstance().interactiveAdsGrServiceEnabledForNativeShake && detector instanceof AccelShakeDetector) {
                        SdkSettings sdkSettings = SdkSettings.getInstance();
                        InteractionType grType = InteractionType.SHAKE;
                        ResourceType grService = ResourceType.GR_SERVICE;
                        // detectionConfig is reused as the search result; null after the loop
                        // means no match was found.
                        detectionConfig = null;
                        Iterator<DetectionConfig> configIterator = sdkSettings.getInteractiveAdsVariables().iterator();

                        while(configIterator.hasNext()) {
                            DetectionConfig grDetection = configIterator.next();
                            if (grDetection.detectionType == grType && grDetection.detectionMethod == grService) {
                                detectionConfig = grDetection;
                                break;
                            }
                        }

                        if (detectionConfig != null) {
                            GestureSettings settings = (GestureSettings)detectionConfig.detector;
                            AbstractDetector gestureRecognizer = WebSocketShakeDetector.create(this.context, eventAction, settings);
                            this.stopMatchingDetectors(gestureRecognizer);
                            this.detectors.add(gestureRecognizer);
                            gestureRecognizer.mListener = new DetectorEventListener(this);
                            // Unlike the first detector, this one gets no onTimeElapsed call and
                            // no "started" notification.
                            gestureRecognizer.startInactivityTimer();
                            Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onDetectorStarted: ").append(WebSocketShakeDetector.class.getSimpleName()).toString());
                        }
                    }
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", TextUtils2.builderOf("Could not start detector for event with ").append(eventAction.method.methodType).toString());
            }
        }

    }

    /**
     * Reschedules the single cancel. Any earlier post is removed, the handler on the main looper
     * and the runnable are created once and reused, and the runnable is posted after the given ms.
     * Two calls in a row keep only the later deadline: an "extended" action with mediaFileDuration
     * 15000 replaces the ad's cancel with one 15 s after the call. A zero or negative delay runs
     * as soon as the main looper reaches it.
     */
    public final void postDelayedCheck(long milliseconds) {
        if (this.handler != null && this.pendingRunnable != null) {
            this.handler.removeCallbacks(this.pendingRunnable);
        }

        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }

        if (this.pendingRunnable == null) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    InteractiveAdsController.cancelDetectorsOf(InteractiveAdsController.this);
                }
            };
        }

        this.handler.postDelayed(this.pendingRunnable, milliseconds);
    }

    @Override
    public void onFinished(TimeListener detector) {
        // Removes the detector only from the list; stop is up to the detector itself.
        this.detectors.remove(detector);
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onDetectorFinished: ").append(detector.getClass().getSimpleName()).toString());
    }

    @Override
    public void onEvent(TimeListener detector, String event) {
        this.onEventWithParams(detector, event, (Map)null);
    }

    @Override
    public void onEventWithParams(TimeListener detector, final String event, Map<String, String> eventParams) {
        // InteractiveAdController detectors get no vibration or sound; every other detector gets
        // the feedback chosen by the static notificationType.
        if (!(detector instanceof InteractiveAdController)) {
            // ordinal 1 vibrates, 2 plays a sound, 3 does both
            switch(notificationType.ordinal()) {
                case 1:
                    // Each vibration lasts 500 ms.
                    InteractiveAdsUtils.vibrate(this.context, 500);
                    break;
                case 2:
                    InteractiveAdsUtils.playDefaultRingtone(this.context);
                    break;
                case 3:
                    InteractiveAdsUtils.playDefaultRingtone(this.context);
                    InteractiveAdsUtils.vibrate(this.context, 500);
                    break;
                default:
            }
        }

        AbstractDetector abstrDetector = (AbstractDetector)detector;
        this.showNotification(abstrDetector.mConfig.method.notifications.get("detected"));
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onDetected: ").append(detector.getClass().getSimpleName()).append(" Event: ").append(event).toString());
        abstrDetector.stop();
        this.interactionDelay = System.currentTimeMillis() - this.detectorStartTime;
        this.trackEvents(event, abstrDetector.mConfig.method, eventParams);
        // mAdInfo is the action configured for the detected event; a null one does nothing in
        // handleAction.
        this.handleAction(abstrDetector.mAdInfo);
        this.onAdEvent(detector, OblenoAdEvent.AdEventType.INTERACTION_DETECTED);
    }

    @Override
    public void onError(TimeListener detector, Error error) {
        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", TextUtils2.builderOf("onDetectorError: ").append(detector.getClass().getSimpleName()).append(" with Error: ").append(error.getMessage()).toString());
        AbstractDetector d = (AbstractDetector)detector;
        d.stop();
        this.trackEvents("error", d.mConfig.method, null);
        DetectionConfig info;
        // a failed shake detection falls back to the native detector
        if (d.mConfig.method.methodType.ordinal() == 0) {
            info = SdkSettings.getInstance().findInteractiveAdsVariable(InteractionType.SHAKE);
            if (info.detector instanceof GestureSettings) {
                // The replacement reports to this controller, but is added without
                // stopMatchingDetectors, onTimeElapsed or a "started" notification; a null result
                // from createDetector leaves no shake detector for the event.
                TimeListener nativeDetector = SonarMapper.createDetector(ResourceType.NATIVE, this.context, d.mConfig);
                if (nativeDetector != null) {
                    this.detectors.add(nativeDetector);
                    AbstractDetector detector1 = (AbstractDetector)nativeDetector;
                    detector1.mListener = this;
                    detector1.startInactivityTimer();
                }
            }
        }

    }

    /**
     * Shows a system notification built from the map's "text", "title" and "bigIconURL", and only
     * while the app is not in the foreground; a null map, meaning the event has no notification
     * for that stage, does nothing.
     */
    public void showNotification(Map<String, String> wizViewNotification) {
        if (wizViewNotification != null && !OblenoSDK.isAppOnForeground()) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("showingNotification: ").append(wizViewNotification.get("title")).toString());
            InteractiveAdsUtils.showNotification(this.context, wizViewNotification.get("text"), wizViewNotification.get("title"), wizViewNotification.get("bigIconURL"), this.notificationSmallIcon, this.notificationChannel);
        }
    }

    /**
     * For these plain events the listener gets null params and a null event list.
     */
    public final void notifyAdEvent(OblenoAdEvent.AdEventType adEventType) {
        this.listener.onInteractiveAdEvent(adEventType, null, null);
    }

    /**
     * Tracks every action event, then handles two names. "extended" starts detection for the
     * action's own interactiveInfo event list with timestamp 0, schedules the cancel after
     * mediaFileDuration and passes the params and list to the listener; "skip" reports AD_SKIPPED.
     * Any other name is only tracked.
     */
    public void onActionEvent(String event, FinishedAction action, Map<String, String> eventParams) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onActionEvent: with eventName: ").append(action.actionType.toString()).append(" action:").append(event).toString());
        this.trackEvents(event, action, eventParams);
        switch(event) {
            case "extended":
                EventList eventList = null;
                // Without interactiveInfo, eventList stays null and "extended" does nothing beyond
                // tracking.
                if (action.params.containsKey("interactiveInfo")) {
                    eventList = new EventList(action.params.get("interactiveInfo"));
                }

                if (eventList != null) {
                    this.startDetectors(eventList, 0L);
                    // Long.parseLong throws NumberFormatException, which is not caught here, when
                    // mediaFileDuration is missing or not a whole number.
                    this.postDelayedCheck(Long.parseLong(action.params.get("mediaFileDuration")));
                    OblenoAdEvent.AdEventType adEventType = OblenoAdEvent.AdEventType.INTERACTION_AD_EXTENDED;
                    Map<String, String> params = action.params;
                    this.listener.onInteractiveAdEvent(adEventType, params, eventList);
                }
                break;
            case "skip":
                this.notifyAdEvent(OblenoAdEvent.AdEventType.AD_SKIPPED);
        }

    }

    @Override
    public void onEventWithConfig(TimeListener detector, String event, DetectedEvent detectedEvent) {
        this.trackEvents(event, detectedEvent, null);
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onDetectorEvent: ").append(detector.getClass().getSimpleName()).append(" with Event : ").append(event).toString());
    }

    @Override
    public void onAdEvent(TimeListener detector, OblenoAdEvent.AdEventType adEventType) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", TextUtils2.builderOf("onAdEvent: ").append(detector.getClass().getSimpleName()).append(" with AdEventType:").append(adEventType.name()).toString());
        this.notifyAdEvent(adEventType);
    }

    /**
     * Sends one GET for each tracking map that has eventName as a key, all on the SDK's
     * max-priority executor, so the caller's thread does no network work. A null event or empty
     * tracking list only logs. Query parameters are appended to the URL taken from the map, for
     * example shakeTimeOffset=2350 followed by each eventParams entry.
     */
    public void trackEvents(final String eventName, final InteractiveEvent event, final Map<String, String> eventParams) {
        if (event != null && event.trackingEvents != null && event.trackingEvents.size() != 0) {
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Map<String, String>> trackingEvents = event.trackingEvents;
                    int i = 0;

                    while(true) {
                        if (i >= trackingEvents.size()) {
                            return;
                        }

                        Map<String, String> ev = trackingEvents.get(i);
                        if (ev.containsKey(eventName)) {
                            String url = trackingEvents.get(i).get(eventName);
                            // The match is case-insensitive; interactionDelay is read when the
                            // runnable runs, not when trackEvents is called.
                            if (eventName.equalsIgnoreCase("detected")) {
                                url = InteractiveAdsUtils.appendQueryParam(url, InteractiveAdsController.shakeTimeOffsetKey + "=" + String.valueOf(InteractiveAdsController.this.interactionDelay));
                            }

                            if (eventParams != null && eventParams.size() > 0) {
                                Iterator<Map.Entry<String, String>> entryIterator = eventParams.entrySet().iterator();

                                while(entryIterator.hasNext()) {
                                    Map.Entry<String, String> entry = entryIterator.next();
                                    // Each value is encoded with Uri.encode; keys are appended
                                    // exactly as given.
                                    url = InteractiveAdsUtils.appendQueryParam(url, entry.getKey() + "=" + Uri.encode(entry.getValue()));
                                }
                            }

                            URL u = null;

                            try {
                                // A URL that fails to parse is logged and skipped, and the loop
                                // goes on to the next map.
                                u = new URL(url);
                            } catch (Exception e) {
                                TextUtils2.logException(e, TextUtils2.appendExceptionName(e, new StringBuilder(), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
                            }

                            HttpURLConnection urlConnection = null;
                            int responseCode = 0;
                            if (u != null) {
                                try {
                                    urlConnection = (HttpURLConnection)u.openConnection();
                                    urlConnection.setReadTimeout(30000);
                                    urlConnection.setInstanceFollowRedirects(true);
                                } catch (IOException e) {
                                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, "InteractiveAds", TextUtils2.builderOf("HttpURLConnection IOException::").append(e.getMessage()).toString());
                                } catch (Exception e) {
                                    TextUtils2.logException(e, TextUtils2.builderOf("HttpURLConnection Exception::"), LoggingBehavior.NETWORK_REQUESTS, "InteractiveAds");
                                }
                            }

                            if (urlConnection != null) {
                                try {
                                    // getResponseCode is what sends the request; the code is only
                                    // logged. disconnect in finally releases the connection even
                                    // when reading the code throws.
                                    responseCode = urlConnection.getResponseCode();
                                    Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "Response:" + responseCode + " on:" + url);
                                } catch (IOException e) {
                                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "IOException::response code=" + responseCode + " url:" + url + " error message:" + e.getMessage());
                                } catch (Exception e) {
                                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Exception urlConnection.getResponseCode() ::response code=" + responseCode + " error message:" + e.getMessage());
                                } finally {
                                    urlConnection.disconnect();
                                }
                            }
                        }

                        ++i;
                    }

                }
            });
        } else {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Invalid trackingEvents!");
        }
    }

    /**
     * Returns whatever the adDataProvider supplies.
     */
    public AdBreak getAdData() {
        return this.adDataProvider.getOblenoAdData();
    }

    /**
     * Client-side breaks already carry their response, so timestamp 0 schedules the cancel after
     * the full duration. Server-side breaks fetch the response from the direct-selection URL and
     * continue in DirectSelectionHandler. Other delivery types do nothing.
     */
    public void handleAdBreak(AdBreak adBreak) {
        if (adBreak != null && adBreak.isInteractiveAd()) {
            if (adBreak.deliveryType == AdData.AdDeliveryType.CLIENT_SIDE) {
                this.handleAdResponse(adBreak.adResponse, adBreak.duration, 0L);
            } else if (adBreak.deliveryType == AdData.AdDeliveryType.SERVER_SIDE) {
                // Captured before the request so the handler can subtract the time the request
                // took from the break.
                final long requestStartTime = System.currentTimeMillis();

                try {
                    if (adBreak.getDirectSelection().url != null && !adBreak.getDirectSelection().url.isEmpty()) {
                        AdRequestOptions options = new AdRequestOptions();
                        options.directSelectionUrl = adBreak.getDirectSelection().url;
                        options.deliveryType = adBreak.deliveryType;
                        OblenoSDK.getAdsLoader().requestAd(options, new DirectSelectionHandler(this, requestStartTime, adBreak));
                    } else {
                        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "No DirectSelection url for an InteractiveAd !?!?!?!?");
                        return;
                    }
                } catch (Exception e) {
                    TextUtils2.logException(e, TextUtils2.appendExceptionName(e, new StringBuilder(), ": "), LoggingBehavior.ERRORS, "InteractiveAds");
                }
            }
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "Not an interactive ad");
        }

    }

    /**
     * Receives the VAST of a server-side ad break's direct selection and starts its detectors for the rest of the break.
     */
    public static class DirectSelectionHandler implements AdRequestHandlerInterface {
        public final InteractiveAdsController controller;
        /**
         * Wall-clock ms at the moment the request was sent.
         */
        public final long requestStartTime;
        public final AdBreak adBreak;

        public DirectSelectionHandler(InteractiveAdsController controller, long requestStartTime, AdBreak adBreak) {
            this.controller = controller;
            this.requestStartTime = requestStartTime;
            this.adBreak = adBreak;
        }

        @Override
        public void onResponseReady(AdResponse adResponse) {
            if (adResponse instanceof MediaAdResponse) {
                this.controller.listener.onInteractiveInfo(((MediaAdResponse) adResponse).adConfig);
            }
            this.controller.handleAdResponse(adResponse, this.adBreak.duration, System.currentTimeMillis() - this.requestStartTime);
        }

        @Override
        public void onResponseError(OblenoSDKError error) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "DirectSelection request failed: " + error);
        }
    }

    /**
     * Listens to the gesture-recognition detector that runs beside the native shake detector: passes its events on to
     * the controller, and once it detects, stops the native shake detector so that the shake counts once.
     */
    public static class DetectorEventListener implements DetectionListener {
        public final InteractiveAdsController controller;

        public DetectorEventListener(InteractiveAdsController controller) {
            this.controller = controller;
        }

        @Override
        public void onEvent(TimeListener detector, String eventName) {
            this.onEventWithParams(detector, eventName, null);
        }

        @Override
        public void onEventWithParams(TimeListener detector, String eventName, Map<String, String> params) {
            // Stops every AccelShakeDetector in the controller's list before forwarding. The
            // controller's onEventWithParams then stops this reporting detector and handles the
            // detection.
            for (TimeListener d : this.controller.detectors) {
                if (d instanceof AccelShakeDetector) {
                    ((AbstractDetector) d).stop();
                }
            }
            this.controller.onEventWithParams(detector, eventName, params);
        }

        @Override
        public void onEventWithConfig(TimeListener detector, String eventName, DetectedEvent config) {
            this.controller.onEventWithConfig(detector, eventName, config);
        }

        @Override
        public void onFinished(TimeListener detector) {
            this.controller.onFinished(detector);
        }

        @Override
        public void onError(TimeListener detector, Error error) {
            this.controller.onError(detector, error);
        }

        @Override
        public void onAdEvent(TimeListener detector, OblenoAdEvent.AdEventType eventType) {
            this.controller.onAdEvent(detector, eventType);
        }
    }

    /**
     * Receives ad events from the controller. onInteractiveAdEvent gets params and an event list
     * only for INTERACTION_AD_EXTENDED and nulls otherwise; onInteractiveInfo gets the event list
     * of a server-side response, which may be null.
     */
    public interface InteractiveAdsListener {
        Boolean hasMoreMetadata();

        void onInteractiveAdEvent(OblenoAdEvent.AdEventType adEventType, Map params, EventList eventList);

        void onInteractiveInfo(EventList eventList);
    }
}

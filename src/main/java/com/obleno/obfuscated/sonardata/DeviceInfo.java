package com.obleno.obfuscated.sonardata;

import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaRouter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.obfuscated.interactive.EventAction;
import com.obleno.obfuscated.interactive3.InteractiveAdsUtils;
import com.obleno.obfuscated.sensors.SensorType;
import com.obleno.obfuscated.proto.AdInfo;
import com.obleno.obfuscated.text.TextUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class DeviceInfo {

    public static Map<String, String> permissionsByKey;

    static {
        permissionsByKey = new LinkedHashMap<String, String>() {{
            put("location", "android.permission.ACCESS_COARSE_LOCATION");
            put("location_advanced", "android.permission.ACCESS_FINE_LOCATION");
            put("storage", "android.permission.WRITE_EXTERNAL_STORAGE");
            put("microphone", "android.permission.RECORD_AUDIO");
            put("calendar", "android.permission.WRITE_CALENDAR");
            put("contacts", "android.permission.WRITE_CONTACTS");
            put("camera", "android.permission.CAMERA");
            put("phone", "android.permission.CALL_PHONE");
            put("phone_state", "android.permission.READ_PHONE_STATE");
        }};
    }

    public static HashMap<String, Object> getBaseInfo() {

        HashMap<String, Object> baseInfo = new HashMap<>();
        baseInfo.put("ListenerID", OblenoSDK.getListenerID());
        baseInfo.put("LimitAdTracking", !OblenoSDK.isIDFAEnabled());
        baseInfo.put("Timestamp", InteractiveAdsUtils.getCurrentTimeMillis());
        baseInfo.put("PlayerID", OblenoSDK.getPlayerID());
        baseInfo.put("InstallationID", OblenoSDK.getInstallationID());
        baseInfo.put("SchemaVersion", 1);
        baseInfo.put("ClientVersion", OblenoSDK.getInternalVersion());

        return baseInfo;
    }

    public static double getBatteryLevel(Context context) {

        Intent batteryIntent = context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );

        int level = -1;

        try {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        } catch (Throwable e) {
        }

        int scale = -1;
        try {
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        } catch (Throwable e) {
        }

        return ((level != -1 && scale != -1 && scale != 0) ? (((double) level / (double) scale)) : 0);
    }

    public static String getBatteryPlugType(Context context) {
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int status = -1;
        try {
            status = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        } catch (Throwable e) {
        }
        switch (status) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "BATTERY_PLUGGED_AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "BATTERY_PLUGGED_USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "BATTERY_PLUGGED_WIRELESS";
            default:
                return "BATTERY_UNPLUGGED";
        }
    }

    public static HashMap<String, Object> getBluetoothInfo(Context context) {
        HashMap<String, Object> bluetoothInfo = new HashMap<>();
        final List<Map<String, Object>> bluetoothDevices = new ArrayList<>();

        final CountDownLatch connectionLatch = new CountDownLatch(1);
        try {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            boolean isProfileConnected = (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)
                    == BluetoothProfile.STATE_CONNECTED) || (bluetoothAdapter.getProfileConnectionState(
                    BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTING)
                    || (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                    == BluetoothProfile.STATE_CONNECTED) || (bluetoothAdapter.getProfileConnectionState(
                    BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTING);
            bluetoothInfo.put("connected", isProfileConnected);
            bluetoothInfo.put("state", getBluetoothStateName(bluetoothAdapter.getState()));
            bluetoothInfo.put("deviceName", bluetoothAdapter.getName() != null ? bluetoothAdapter.getName() : "");

            final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {

                for (BluetoothDevice device : pairedDevices) {
                    try {
                        Map<String, Object> bluetoothDevice = new HashMap<>();
                        bluetoothDevice.put("name", device.getName());
                        String deviceClass;
                        switch (device.getBluetoothClass().getDeviceClass()) {
                            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                                deviceClass = "AUDIO_VIDEO_UNCATEGORIZED";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                                deviceClass = "AUDIO_VIDEO_CAMCORDER";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                                deviceClass = "AUDIO_VIDEO_CAR_AUDIO";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                                deviceClass = "AUDIO_VIDEO_HANDSFREE";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                                deviceClass = "AUDIO_VIDEO_HEADPHONES";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                                deviceClass = "AUDIO_VIDEO_HIFI_AUDIO";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                                deviceClass = "AUDIO_VIDEO_LOUDSPEAKER";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                                deviceClass = "AUDIO_VIDEO_MICROPHONE";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                                deviceClass = "AUDIO_VIDEO_PORTABLE_AUDIO";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                                deviceClass = "AUDIO_VIDEO_SET_TOP_BOX";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                                deviceClass = "AUDIO_VIDEO_VCR";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                                deviceClass = "AUDIO_VIDEO_VIDEO_CAMERA";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                                deviceClass = "AUDIO_VIDEO_VIDEO_CONFERENCING";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                                deviceClass = "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                                deviceClass = "AUDIO_VIDEO_VIDEO_GAMING_TOY";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                                deviceClass = "AUDIO_VIDEO_VIDEO_MONITOR";
                                break;
                            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                                deviceClass = "AUDIO_VIDEO_WEARABLE_HEADSET";
                                break;
                            default:
                                deviceClass = String.valueOf(device.getBluetoothClass().getDeviceClass());
                        }
                        bluetoothDevice.put("bluetoothClass", deviceClass);
                        bluetoothDevice.put("address", device.getAddress());
                        bluetoothDevices.add(bluetoothDevice);
                    } catch (Exception e) {
                    }
                }
            }

            final List<Integer> bluetoothProfileSearch = new ArrayList<>();
            final List<Integer> profileStateConnected = new ArrayList<>();
            final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
                    final List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                    if (mDevices.size() != 0) {
                        for (BluetoothDevice bDevice : mDevices) {
                            for (Map<String, Object> bluetoothDevice : bluetoothDevices) {
                                if (bDevice.getAddress().contains((String) bluetoothDevice.get("address"))) {
                                    bluetoothDevice.put("connected", true);
                                    bluetoothDevice.put("profile", getProfileName(profile));
                                }
                            }
                        }
                    }
                    bluetoothAdapter.closeProfileProxy(profile, proxy);

                    // released once the last requested profile has answered
                    if (profile == profileStateConnected.get(profileStateConnected.size() - 1)) {
                        connectionLatch.countDown();
                    }
                }

                @Override
                public void onServiceDisconnected(final int profile) {
                    //do nothing
                }
            };
            bluetoothProfileSearch.add(BluetoothProfile.A2DP);
            bluetoothProfileSearch.add(BluetoothProfile.HEADSET);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bluetoothProfileSearch.add(BluetoothProfile.GATT);
                bluetoothProfileSearch.add(BluetoothProfile.GATT_SERVER);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bluetoothProfileSearch.add(BluetoothProfile.SAP);
                }
            }

            for (int bluetoothProfile : bluetoothProfileSearch) {
                final int mState = bluetoothAdapter.getProfileConnectionState(bluetoothProfile);

                if (mState == BluetoothProfile.STATE_CONNECTED) {
                    profileStateConnected.add(bluetoothProfile);
                }
            }

            boolean proxiesBound = true;
            for (int bluetoothProfile : profileStateConnected) {
                if (!bluetoothAdapter.getProfileProxy(context, mProfileListener, bluetoothProfile)) {
                    proxiesBound = false;
                }
            }


            if (profileStateConnected.size() > 0 && proxiesBound
                    && Looper.myLooper() != Looper.getMainLooper()) {
                connectionLatch.await();
            }
        } catch (Throwable e) {
            bluetoothInfo.put("state", getBluetoothStateName(-1));
            Logger.log(LoggingBehavior.ERRORS, "OblenoSonar", "getBluetoothDevices exception = " + e);
        }

        if (bluetoothDevices.size() > 0) {
            bluetoothInfo.put("devices", bluetoothDevices);
        }

        return bluetoothInfo;
    }

    public static double getScreenBrightness(Context context) {

        double sysBrightness = 0;
        try {
            sysBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }

        return sysBrightness / 255;
    }

    public static HashMap<String, String> getCarrierInfo(Context context) {

        HashMap<String, String> carrierInfo = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String carrierName = manager.getNetworkOperatorName();
        String carrierCountry = manager.getSimCountryIso();

        if (carrierName != null && !carrierName.isEmpty()) {
            carrierInfo = new HashMap<>();
            carrierInfo.put("name", carrierName);
            carrierInfo.put("country", carrierCountry == null ? "" : carrierCountry);
        }

        return carrierInfo;
    }

    public static HashMap<String, Object> getDeviceInfo(Context context) {

        HashMap<String, Object> deviceInfo = new HashMap<>(getBaseInfo());
        deviceInfo.put("bundleId", context.getPackageName());

        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        deviceInfo.put("bundleVersion", versionCode);

        BatteryInfo batteryInfo = new BatteryInfo(context);
        deviceInfo.put("battery", batteryInfo);

        HashMap<String, Object> bluetoothInfo = getBluetoothInfo(context);
        deviceInfo.put("bluetooth", bluetoothInfo);

        Map<String, Object> wifiInfo = getWifiInfo(context);
        deviceInfo.put("wifi", wifiInfo);

        HashMap<String, String> carrierInfo = getCarrierInfo(context);
        if (carrierInfo != null) {
            deviceInfo.put("carrier", carrierInfo);
        }

        String locale = context.getResources() != null && context.getResources().getConfiguration() != null &&
                context.getResources().getConfiguration().locale != null ?
                context.getResources().getConfiguration().locale.toString() :
                Locale.getDefault().getDisplayName();

        DeviceTimeInfo timeInfo = new DeviceTimeInfo(locale);
        deviceInfo.put("locale", timeInfo);

        double brightness = getScreenBrightness(context);
        deviceInfo.put("brightness", brightness);

        if (Build.DEVICE != null) {
            deviceInfo.put("device", Build.DEVICE);
        }
        if (Build.MODEL != null) {
            deviceInfo.put("model", Build.MODEL);
        }
        if (Build.MANUFACTURER != null) {
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
        }
        if (Build.BOARD != null) {
            deviceInfo.put("board", Build.BOARD);
        }
        if (Build.BRAND != null) {
            deviceInfo.put("brand", Build.BRAND);
        }
        if (Build.PRODUCT != null) {
            deviceInfo.put("product", Build.PRODUCT);
        }
        if (Build.VERSION.RELEASE != null) {
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        }

        AudioLevelInfo audioLevelInfo = new AudioLevelInfo(context);
        deviceInfo.put("output", audioLevelInfo);

        deviceInfo.put("micStatus", getMicStatus(context));

        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

        List<HashMap<String, Object>> sensorsArray = new ArrayList<>(deviceSensors.size());

        for (Sensor sensor : deviceSensors) {
            HashMap<String, Object> sensorMap = new HashMap<>();
            try {
                boolean isDefault = mSensorManager.getDefaultSensor(sensor.getType()) == sensor;

                SensorType sensorKey = SensorType.fromType(sensor.getType());
                if (sensorKey != null) {
                    sensorMap.put("key", sensorKey.sensorName);
                }
                sensorMap.put("isDefault", isDefault);
                sensorMap.put("name", sensor.getName());
                sensorMap.put("type", sensor.getType());
                sensorMap.put("vendor", sensor.getVendor());
                sensorMap.put("version", sensor.getVersion());
                sensorMap.put("power", (double) sensor.getPower());
                sensorMap.put("resolution", (double) sensor.getResolution());
                sensorMap.put("minDelay", sensor.getMinDelay());
                sensorMap.put("maximumRange", (double) sensor.getMaximumRange());

                if (Build.VERSION.SDK_INT >= 19) {
                    sensorMap.put("fifoMaxEventCount", sensor.getFifoMaxEventCount());
                    sensorMap.put("fifoReservedEventCount", sensor.getFifoReservedEventCount());

                    if (Build.VERSION.SDK_INT >= 21) {
                        sensorMap.put("maxDelay", sensor.getMaxDelay());
                        sensorMap.put("reportingMode", sensor.getReportingMode());
                    }

                }
            } catch (Exception e) {
            }
            sensorsArray.add(sensorMap);

        }

        deviceInfo.put("sensors", sensorsArray);

        HashMap<String, Object> storageInfo = new HashMap<>(getBaseInfo());
        File internalStorage;
        long totalBlocks;
        long blockSize;
        long availableBlocks;

        internalStorage = Environment.getDataDirectory();
        StatFs internalStatFS = new StatFs(internalStorage.getPath());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = (long) internalStatFS.getBlockSize();
            totalBlocks = (long) internalStatFS.getBlockCount();
        } else {
            blockSize = (long) internalStatFS.getBlockSizeLong();
            totalBlocks = (long) internalStatFS.getBlockCountLong();
        }

        storageInfo.put("TotalInternalStorage", blockSize * totalBlocks);

        internalStorage = Environment.getDataDirectory();
        internalStatFS = new StatFs(internalStorage.getPath());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = (long) internalStatFS.getBlockSize();
            availableBlocks = (long) internalStatFS.getAvailableBlocks();
        } else {
            blockSize = (long) internalStatFS.getBlockSizeLong();
            availableBlocks = (long) internalStatFS.getAvailableBlocksLong();
        }

        storageInfo.put("AvailableInternalStorage", blockSize * availableBlocks);

        if (InteractiveAdsUtils.getSecondaryStorageTotalBytes(context) >= 0) {
            storageInfo.put("TotalExternalStorage", InteractiveAdsUtils.getSecondaryStorageTotalBytes(context));
        }

        if (InteractiveAdsUtils.getSecondaryStorageTotalBytes(context) >= 0) {
            String[] externalFilesDirs = InteractiveAdsUtils.getSecondaryStoragePaths(context);
            long externalStorage;
            if (externalFilesDirs == null) {
                externalStorage = -1;
            } else {
                StatFs externalStatFS = new StatFs(externalFilesDirs[0]);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = (long) externalStatFS.getBlockSize();
                    availableBlocks = (long) externalStatFS.getAvailableBlocks();
                } else {
                    blockSize = (long) externalStatFS.getBlockSizeLong();
                    availableBlocks = (long) externalStatFS.getAvailableBlocksLong();
                }

                externalStorage = blockSize * availableBlocks;
            }
            storageInfo.put("AvailableExternalStorage", externalStorage);
        }

        deviceInfo.put("storageInfo", storageInfo);

        return deviceInfo;
    }

    public static int getMicStatus(Context context) {
        int micState;

        if (context.checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            micState = 2;
        } else {
            boolean isMicrophoneWork = false;

            int minBuffer = 0;
            AudioRecord audioRecord = null;
            try {
                int sampleRate = 44100;
                int channelConfig = AudioFormat.CHANNEL_IN_MONO;
                int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

                minBuffer = AudioRecord.getMinBufferSize(
                        sampleRate,
                        channelConfig,
                        audioEncoding);

                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleRate,
                        channelConfig,
                        audioEncoding,
                        minBuffer);

                audioRecord.startRecording();

                short[] buffer = new short[minBuffer];
                int audioStatus = audioRecord.read(buffer, 0, buffer.length);

                isMicrophoneWork = !(audioStatus == AudioRecord.ERROR_INVALID_OPERATION || audioStatus == 0);
            } catch (Exception e) {
            } finally {
                try {
                    audioRecord.release();
                } catch (Exception e) {
                }
            }

            micState = isMicrophoneWork ? 3 : 1;
        }

        return micState;
    }

    public static boolean isWiredHeadsetOn2(Context context) {

        boolean isWiredHeadsetOn = false;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        } catch (Exception e) {
        }

        return isWiredHeadsetOn;
    }

    public static String getProfileName(int profile) {
        String profileName;

        switch (profile) {
            case BluetoothProfile.A2DP:
                profileName = "A2DP";
                break;

            case BluetoothProfile.GATT:
                profileName = "GATT";
                break;

            case BluetoothProfile.GATT_SERVER:
                profileName = "GATT_SERVER";
                break;

            case BluetoothProfile.SAP:
                profileName = "SAP";
                break;

            case BluetoothProfile.HEALTH:
                profileName = "HEALTH";
                break;

            case BluetoothProfile.HEADSET:
                profileName = "HEADSET";
                break;

            default:
                profileName = String.valueOf(profile);
        }
        return profileName;
    }

    public static HashMap<String, Object> getSessionInfo(Context context) {
        HashMap<String, Object> sessionInfo = new HashMap<>(getBaseInfo());

        Map<String, Object> wifiInfo = getWifiInfo(context);
        sessionInfo.put("wifi", wifiInfo);

        sessionInfo.put("micStatus", getMicStatus(context));

        sessionInfo.put("output", new AudioLevelInfo(context));

        sessionInfo.put("battery", new BatteryInfo(context));

        HashMap<String, Object> bluetoothInfo = getBluetoothInfo(context);
        sessionInfo.put("bluetooth", bluetoothInfo);

        double brightness = getScreenBrightness(context);
        sessionInfo.put("brightness", brightness);

        int uiMode = -1;
        try {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            uiMode = uiModeManager.getCurrentModeType();
        } catch (Exception e) {
        }
        sessionInfo.put("uiMode", uiMode);

        sessionInfo.put("permissions", getPermissionsStatus(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Map<String, Object> audioSession = new HashMap<>();
            Map<String, Object> availableRoute = new HashMap<>();
            Map<String, Object> currentRoute = new HashMap<>();
            List<Map<String, Object>> outputs = new ArrayList<>();
            List<Map<String, Object>> currentOutputs = new ArrayList<>();
            List<Map<String, Object>> inputs = new ArrayList<>();

            audioSession.put("availableRoute", availableRoute);
            audioSession.put("currentRoute", currentRoute);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            AudioDeviceInfo[] devicesOutputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            AudioDeviceInfo[] devicesInputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);

            for (AudioDeviceInfo deviceInfo : devicesOutputs) {
                Map<String, Object> output = new HashMap<>();
                output.put("name", deviceInfo.getProductName().toString());
                output.put("type", String.valueOf(deviceInfo.getType()));
                outputs.add(output);
            }

            for (AudioDeviceInfo deviceInfo : devicesInputs) {
                Map<String, Object> input = new HashMap<>();
                input.put("name", deviceInfo.getProductName().toString());
                input.put("type", String.valueOf(deviceInfo.getType()));
                inputs.add(input);
            }

            if (outputs.size() > 0) {
                availableRoute.put("outputs", outputs);
            }

            if (inputs.size() > 0) {
                availableRoute.put("inputs", inputs);
            }

            try {
                MediaRouter mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
                MediaRouter.RouteInfo routeInfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
                Map<String, Object> currentOutput = new HashMap<>();
                currentOutput.put("name", routeInfo.getName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentOutput.put("type", String.valueOf(routeInfo.getDeviceType()));
                } else {
                    if (routeInfo.getDescription() != null) {
                        currentOutput.put("type", routeInfo.getCategory());
                    }
                }
                currentOutputs.add(currentOutput);

                currentRoute.put("outputs", currentOutputs);
            } catch (Exception e) {
                TextUtils2.logException(e, new StringBuilder("getCurrentAudioRoute exception = "),
                        LoggingBehavior.ERRORS, "OblenoSonar");
            }

            if (availableRoute.size() > 0 ) {
                sessionInfo.put("audioSession", audioSession);
            }
        }
        return sessionInfo;
    }

    public static Map<String, Object> getWifiInfo(Context context) {
        Map<String, Object> wifiInfo = new HashMap<>();

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();

                if (connectionInfo != null) {
                    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                    wifiInfo.put("state", state.name());

                    if ((state == NetworkInfo.DetailedState.CONNECTED) || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                        wifiInfo.put("ssid", connectionInfo.getSSID());
                        wifiInfo.put("connected", true);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSonar", "getWifi exception = " + e.getMessage());
            wifiInfo.put("connected", false);
        }

        return wifiInfo;
    }

    public static String getPermissionsStatus(Context context) {
        String permissions = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            int mainApplicationKey = 1;
            if (packageInfo.requestedPermissions != null) {
                StringBuilder builderPermissions = new StringBuilder();
                for (Map.Entry<String, String> entry : permissionsByKey.entrySet()) {
                    if (mainApplicationKey == 5) {
                        builderPermissions.append("1");
                    }

                    String permissionKey = "C";
                    for (String permission : packageInfo.requestedPermissions) {
                        if (permission.toLowerCase(Locale.ROOT).contains(entry.getValue().toLowerCase(Locale.ROOT))) {
                            int status = context.checkPermission(permission, (int) Process.myPid(), (int) Process.myUid());
                            if (status == PackageManager.PERMISSION_GRANTED) {
                                permissionKey = "1";
                                break;
                            } else {
                                permissionKey = "0";
                                break;
                            }
                        }
                    }
                    builderPermissions.append(permissionKey);
                    mainApplicationKey++;
                }
                permissions = builderPermissions.toString();
            }
        } catch (Exception exception) {
            TextUtils2.logException(exception, TextUtils2.appendExceptionName(exception, new StringBuilder(), ": "),
                    LoggingBehavior.ERRORS, "OblenoSonar");
        }

        return permissions;
    }

    public static String getBluetoothStateName(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "off";
            case BluetoothAdapter.STATE_ON:
                return "on";
            case BluetoothAdapter.STATE_CONNECTED:
                return "connected";
            case BluetoothAdapter.STATE_CONNECTING:
                return "connecting";
            case BluetoothAdapter.STATE_DISCONNECTING:
                return "disconnecting";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "turning_on";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "turning_off";
            case BluetoothAdapter.STATE_DISCONNECTED:
                return "disconnected";
            default:
                return "unknown";
        }
    }

    public static boolean isCharging(Context context) {
        Intent batteryIntent = context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );
        int iStatus;
        try {
            iStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        } catch (Throwable e) {
            iStatus = -1;
        }

        return (iStatus == BatteryManager.BATTERY_STATUS_CHARGING || iStatus == BatteryManager.BATTERY_STATUS_FULL);
    }

    public static AdInfo getDeviceReport(Context context, EventAction action) {
        AdInfo adInfo = new AdInfo();
        HashMap<String, String> carrierInfo = getCarrierInfo(context);

        adInfo.version = 1; // SchemaVersion
        adInfo.title = OblenoSDK.getListenerID(); // ListenerID
        adInfo.enabled = OblenoSDK.isIDFAEnabled();
        adInfo.url = OblenoSDK.getInternalVersion(); // ClientVersion
        adInfo.source = Build.DEVICE == null ? "" : Build.DEVICE; // deviceInfo["device"]
        adInfo.region = TimeZone.getDefault().getDisplayName(false,TimeZone.SHORT ); // currentTimezone:
        adInfo.campaign = (String) getWifiInfo(context).get("ssid") != null ? (String) getWifiInfo(context).get("ssid") : ""; // wifiSSID
        adInfo.country = action.method.methodType.value;
        adInfo.extra = Build.BOARD == null ? "" : Build.BOARD; // board
        adInfo.deviceId = Build.BRAND == null ? "" : Build.BRAND; // brand
        adInfo.trailer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER; // manufacturer
        adInfo.note = Build.MODEL == null ? "" : Build.MODEL; // model id
        adInfo.label = Build.PRODUCT == null ? "" : Build.PRODUCT; // product
        adInfo.os = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE; // os version
        adInfo.duration = TimeZone.getDefault().getDSTSavings();
        adInfo.appVersion = Locale.getDefault().getLanguage(); // language
        if (carrierInfo != null) {
            adInfo.language = carrierInfo.get("name"); // SIM carrier name
            adInfo.timezone = carrierInfo.get("country"); // SIM carrier country
        }
        adInfo.limit = (int) Math.round(getScreenBrightness(context) * 255);

        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        adInfo.device = context.getPackageName(); // bundleId
        adInfo.priority = versionCode; // bundleVersion
        adInfo.tracked = isWiredHeadsetOn2(context); // wired headset state
        adInfo.ratio = (float) getBatteryLevel(context); // battery level of device
        adInfo.category = getBatteryPlugType(context); // battery plug type
        if (context.getResources() != null && context.getResources().getConfiguration() != null &&
                context.getResources().getConfiguration().locale != null) {
            adInfo.locale = context.getResources().getConfiguration().locale.toString();
        }
        // sensor records
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        AdInfo.Creative[] outputSensors = new AdInfo.Creative[sensors.size()];
        int i = 0;
        for (Sensor sensor : sensors) {
            try {
                boolean isDefault = sensorManager.getDefaultSensor(sensor.getType()) == sensor;
                AdInfo.Creative sensorPair = new AdInfo.Creative();

                SensorType sensorKey = SensorType.fromType(sensor.getType());
                sensorPair.label = sensorKey != null ? sensorKey.sensorName : "unknown";
                sensorPair.active = isDefault;
                sensorPair.token = sensor.getName();
                sensorPair.width = sensor.getType();
                sensorPair.path = sensor.getVendor();
                sensorPair.height = sensor.getVersion();
                sensorPair.score = sensor.getPower();
                sensorPair.weight = sensor.getResolution();
                sensorPair.startMs = sensor.getMinDelay();
                sensorPair.volume = (float) sensor.getMaximumRange();

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        sensorPair.codecId = sensor.getFifoMaxEventCount();
                        sensorPair.size = sensor.getFifoReservedEventCount();
                    }
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        sensorPair.endMs = sensor.getMaxDelay();
                        sensorPair.bitrate = sensor.getReportingMode();
                    }
                }
                outputSensors[i] = sensorPair;
                i += 1;
            } catch (Exception ignore) {

            }
        }

        adInfo.creatives = outputSensors;
        // bluetooth info
        try {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            adInfo.brand = getBluetoothStateName(bluetoothAdapter.getState()); // bluetooth State
            adInfo.channel = bluetoothAdapter.getName() != null ? bluetoothAdapter.getName() : "";

            final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                AdInfo.KeyValue[] devices = new AdInfo.KeyValue[pairedDevices.size()];
                i = 0;
                for (BluetoothDevice device : pairedDevices) {
                    AdInfo.KeyValue field = new AdInfo.KeyValue();

                    field.key = device.getName();
                    field.value = device.getAddress();
                    devices[i] = field;
                    i += 1;
                }
                adInfo.entries = devices;
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSonar", "getBluetoothDevices exception = " + e);
        }

        return adInfo;
    }

}

/*
 * Static helpers for an interactive ads module: string, JSON and time conversion, Base64 and gzip
 * decoding, URL query building, device and storage queries, and local toasts, notifications,
 * vibration and sound. The methods are mostly independent, with a few chains: currentTimeSeconds
 * and generateRequestId build on getCurrentTimeMillis, getSecondaryStorageTotalBytes measures the
 * first path from getSecondaryStoragePaths, and showNotification falls back to getAppLabel and
 * reads the shared priorityByImportance table. Many methods catch their own exceptions, log
 * through the SDK Logger and return a neutral value such as null, "", -1 or false.
 * readStreamToString, jsonToMap and the plain system-service getters let exceptions reach the
 * caller.
 */
package com.obleno.obfuscated.interactive3;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.widget.Toast;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance; its one piece of shared state
 * is the priorityByImportance map at the end.
 */
public class InteractiveAdsUtils {
    /**
     * Null and the exact empty string give false; a string made only of spaces still counts as
     * non-empty.
     */
    public static boolean isNonEmptyString(String str) {
        return str != null && !str.equals("") && str.replaceAll("/s/g", "") != "";
    }

    /**
     * A negative precision is treated as zero, and Locale.US keeps '.' as the separator on every
     * device, e.g. (3.14159, 2) gives "3.14" and (2.5, -1) gives "3"; a formatting failure yields
     * "" rather than null.
     */
    public static String formatDecimal(double d, int decimalPlaces) {
        if (decimalPlaces < 0) {
            decimalPlaces = 0;
        }
        String ret = null;
        try {
            ret = String.format(Locale.US, "%." + decimalPlaces + "f", d);
        } catch (Exception e) {
        }
        return ret != null ? ret : "";

    }

    /**
     * Each element is turned into text with toString, so 5 becomes "5" and a nested array becomes
     * its JSON text; on a parse failure the error is logged and null is returned, not an empty
     * list.
     */
    public static ArrayList<String> toStringList(String jsonString) {
        try {
            JSONArray jArr = new JSONArray(jsonString);
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < jArr.length(); i++) {
                arrayList.add(jArr.get(i).toString());
            }
            return arrayList;
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "populateArrayListFromJsonArray failed with exception: " + e.getMessage());
        }
        return null;
    }


    /**
     * Acts only when a process-wide CookieHandler is installed; the cast assumes it is a
     * CookieManager, and any other handler type throws inside the try and is only logged.
     */
    public static void clearCookies(String adRequestUrl) {
        try {
            if (CookieHandler.getDefault() != null && adRequestUrl != null && !adRequestUrl.isEmpty()) {
                URI uri = URI.create(adRequestUrl);
                CookieStore cookieStore = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
                List<HttpCookie> cookies = cookieStore.get(uri);

                // Removes exactly the cookies the store reports for this URI; cookies for other
                // hosts stay.
                for (HttpCookie cookie : cookies) {
                    cookieStore.remove(uri, cookie);
                }
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Replaces [TIMESTAMP] and [RANDOM] with values.
     *
     * @param toProcess String to process.
     * @return Processed String.
     */
    public static String replacePlaceholders(String toProcess) {
        // Matching ignores case and accepts square or curly brackets; each placeholder kind gets
        // one value per call, so "[RANDOM]-{random}" becomes two copies of the same number in
        // 0..99999, and the timestamp is epoch milliseconds. A null argument throws.
        toProcess = toProcess.replaceAll("(?i:\\[TIMESTAMP\\]|\\{TIMESTAMP\\})", "" + new Date().getTime());
        return toProcess.replaceAll("(?i:\\[RANDOM\\]|\\{RANDOM\\})", "" + new Random().nextInt(100000));
    }

    public static void showToast(final String message) {
        try {
            // The activity comes from the SDK's interactive ads manager cast to the controller
            // type; a null manager, a different type or any other failure is swallowed and no
            // toast appears.
            final Activity activity = ((com.obleno.obfuscated.interactive2.InteractiveAdsController) OblenoSDK.getInteractiveAdsManager()).getActivity();
            if (activity == null) return;
            // Posting to the UI thread lets this be called from background threads, since toasts
            // must be created on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Null gives 0 and a malformed value gives -1; a fractional part of the seconds is dropped, so
     * "01:02:03.500" gives 3600 + 120 + 3 = 3723.
     */
    public static int parseTimeToSeconds(String hhmmss) {
        if (hhmmss == null) {
            return 0;
        }

        String[] split = hhmmss.split(":");
        if (split.length != 3) {
            return -1;
        }

        boolean includesFraction = split[2].indexOf(".") != -1;
        if (includesFraction) {
            split[2] = split[2].substring(0, split[2].indexOf("."));
        }

        // After trimming, each of the three fields must be exactly two characters, so "1:02:03" is
        // rejected with -1.
        for (String anArr : split) {
            //invalid length
            if (anArr.trim().length() != 2) return -1;
        }

        //invalid values
        if (XmlUtils.parseIntOrZero(split[1]) > 59 || XmlUtils.parseIntOrZero(split[2]) > 59 || XmlUtils.parseIntOrZero(split[0]) > 24) return -1;
        return (XmlUtils.parseIntOrZero(split[0]) * 3600) + (XmlUtils.parseIntOrZero(split[1]) * 60) + (XmlUtils.parseIntOrZero(split[2]));
    }

    public static String stripLineBreaks(String string) {
        if (string == null) {
            return null;
        }

        // Trims the ends first, then removes every CR and LF anywhere, so " a\r\nb " becomes "ab".
        return string.trim().replaceAll("(\\r|\\n)", "");
    }
    /**
     * A "gzip_" prefix marks text that is Base64 over Base64 over gzip data; the remainder is
     * decoded twice and inflated. Without the prefix a single Base64 decode is done. Any failure,
     * including null input, is logged and "" is returned.
     */
    public static String decodeBase64OrGzip(String str)
    {
        String decodedString = "";
        try {

            if(str.startsWith("gzip_"))
            {
                byte[] data = Base64.decode(str.substring(5), Base64.DEFAULT);
                data = Base64.decode(data,Base64.DEFAULT);
                ByteArrayInputStream  bis = new ByteArrayInputStream (data);
                GZIPInputStream gzip = new GZIPInputStream(bis, 32);
                StringBuilder stringBuilder = new StringBuilder();
                byte[] buffer = new byte[32];
                int position;
                // Inflated bytes are read 32 at a time and each chunk is turned into text with the
                // platform default charset.
                while ((position = gzip.read(buffer)) != -1) {
                    stringBuilder.append(new String(buffer, 0, position));
                }
                gzip.close();
                bis.close();
                decodedString = stringBuilder.toString();

            }
            else
            {
                byte[] data = Base64.decode(str, Base64.DEFAULT);
                decodedString = new String(data);
            }
        }
        catch (Exception e)
        {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());

        }
        return decodedString;
    }

    public static boolean isNonEmptyList(ArrayList list) {
        return list != null && list.size() > 0;
    }

    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms counts as 1 second.
        return getCurrentTimeMillis() / 1000L;
    }

    /**
     * A new combined list is built only when both inputs have elements; otherwise one input is
     * returned itself, so changing the result changes that input, and two empty or null inputs
     * give list2, which may be null.
     */
    public static ArrayList mergeLists(ArrayList list1, ArrayList list2) {
        if (isNonEmptyList(list1) && isNonEmptyList(list2)) {
            ArrayList list = new ArrayList();
            list.addAll(list1);
            list.addAll(list2);
            return list;
        } else if (isNonEmptyList(list1)) {
            return list1;
        } else {
            return list2;
        }
    }

    /**
     * Returns null when at most one external files directory exists. The array gets one slot fewer
     * than the directories, matching one primary path that contains the emulated-storage prefix
     * and is skipped.
     */
    public static String[] getSecondaryStoragePaths(Context context) {
        try {
            File[] externalMediaDirs;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // On KitKat and later every mounted volume is listed; older releases give only the
                // primary directory, so they always return null here.
                externalMediaDirs = context.getExternalFilesDirs(null);
            } else {
                externalMediaDirs = new File[]{context.getExternalFilesDir(null)};
            }

            if (externalMediaDirs.length <= 1) {
                return null;
            }

            String[] secondaries = new String[externalMediaDirs.length - 1];
            int i = 0;
            for (File dir : externalMediaDirs) {
                //ignore the primary external storage path, which contains /storage/emulated/0/
                if (!dir.getAbsolutePath().contains("/storage/emulated/0/")) {
                    secondaries[i] = dir.getAbsolutePath();
                    i++;
                }
            }
            return secondaries;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void playDefaultRingtone(Context applicationContext) {
        try {
            // Plays the user's default notification sound, not a ringtone; a missing or unplayable
            // sound is logged.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(applicationContext, notification);
            r.play();
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    public static int getUiModeType(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Returns one of the Configuration UI_MODE_TYPE_ constants, such as the normal, television
        // or car type.
        return uiModeManager.getCurrentModeType();
    }

    public static void vibrate(Context context, int vibrateForMillis) {
        // Zero or negative durations become a 500 ms vibration.
        if (vibrateForMillis <= 0) {
            vibrateForMillis = 500;
        }
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // On Android O and later a one-shot VibrationEffect is used with alarm usage
            // attributes; older releases use the plain duration overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                v.vibrate(VibrationEffect.createOneShot(vibrateForMillis, VibrationEffect.DEFAULT_AMPLITUDE), attributes);
            } else {
                v.vibrate(vibrateForMillis);
            }
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Checks only URL syntax and that a protocol handler exists; no connection is made, and null
     * gives false.
     */
    public static boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static long clampLong(long toClamp, long min, long max) {
        // clampLong(15, 0, 10) gives 10; if min exceeds max, min wins, so clampLong(5, 8, 3) gives
        // 8.
        return Math.max(min, Math.min(max, toClamp));
    }

    public static int clampInt(int toClamp, int min, int max) {
        // Same rule as clampLong for int values.
        return Math.max(min, Math.min(max, toClamp));
    }

    /**
     * The work runs on AsyncTask's shared thread pool because the large icon is downloaded over
     * the network, which must not happen on the main thread.
     */
    public static void showNotification(final Context context, final String contentText, final String contentTitle, final String largeIconUrl, final int smallIconResId, final NotificationChannel channel) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            // bitmap and title are filled inside run and read later in the same run.
            public Bitmap bitmap = null;
            public PackageManager packageManager;
            public String title = null;
            public NotificationManager notificationManager;

            {
                // Runs when the Runnable is constructed, on the caller's thread, before it is
                // handed to the executor.
                this.packageManager = context.getPackageManager();
                this.notificationManager = (NotificationManager) context.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }

            @Override
            public void run() {

                try {
                    // This if without braces guards only the download try block; the title choice
                    // below runs whether or not an icon URL was given.
                    if(largeIconUrl != null && !largeIconUrl.isEmpty())
                        try {
                            URL url = new URL(largeIconUrl);
                            // A failed download only leaves bitmap null, and the notification is
                            // still posted without a large icon.
                            this.bitmap  = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        } catch(Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error getting notification bitmap: " + e.getMessage());
                        }

                        if (contentTitle != null && !contentTitle.isEmpty())
                        {
                            this.title = contentTitle;
                        } else {
                            // With no title given, the app's own label is used, or "Unknown" if it
                            // cannot be read.
                            this.title = InteractiveAdsUtils.getAppLabel(context, packageManager);
                        }
                    Notification.Builder builder = new Notification.Builder(context);

                    // Set contentText if available
                    if (contentText != null && !contentText.isEmpty()) {
                        builder.setContentText(contentText);
                    }

                    // Set title
                    builder.setContentTitle(this.title);

                    // Set large icon
                    if (bitmap != null) {
                        builder.setLargeIcon(bitmap);
                    }


                    // Set small icon
                    if (smallIconResId > 0) {
                        builder.setSmallIcon(smallIconResId);
                    } else {
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                            builder.setSmallIcon(applicationInfo.icon);
                        } catch (Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error setting notification icon: " + e.getMessage());
                        }
                    }

                    // Channel id and priority apply only on Android O and later; the priority
                    // comes from priorityByImportance keyed by the channel's importance.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        if(channel != null)
                        {
                            builder.setChannelId(channel.getId());
                            builder.setPriority(priorityByImportance.get(channel.getImportance()));
                        }
                    }

                    // The same number serves as notification id and PendingIntent request code,
                    // which keeps each posted notification paired with its own PendingIntent.
                    int notificationId = Math.round(System.currentTimeMillis()) + (int) (Math.random() * 100);
                    // getLaunchIntentForPackage returns null for an app without a launcher
                    // activity; the resulting exception ends in the outer catch and nothing is
                    // posted.
                    Intent launchIntent = this.packageManager.getLaunchIntentForPackage(context.getPackageName());
                    // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity
                    // forward instead of stacking a new one.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    final PendingIntent intent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(intent);
                    // Tapping the notification opens the app and removes the notification.
                    builder.setAutoCancel(true);

                    Notification notification;
                    // build() exists from Jelly Bean on; older releases use getNotification.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        notification = builder.build();
                    } else {
                        notification = builder.getNotification();
                    }

                    notificationManager.notify(notificationId, notification);
                } catch(Throwable t) {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error showing notification with reason: " + t.getClass().getSimpleName() + ": " + t.getMessage());

                }
            }
        });
    }

    /**
     * Looks up the label through the package name of the given context; a missing package is
     * logged and "Unknown" is returned.
     */
    public static String getAppLabel(Context context, PackageManager packageManager) {


        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Package name not found: " + e.getMessage());
        }
        final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
        return applicationName;
    }

    /**
     * Copies the whole stream into memory until read returns -1, decodes it with the named charset
     * and closes the input stream; if reading or decoding fails, the exception reaches the caller
     * before any close.
     */
    public static String readStreamToString(InputStream inputStream, int bufferSize, String encoding) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream= new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int bytesReadCount;
        while((bytesReadCount = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesReadCount);
        }
        String result = byteArrayOutputStream.toString(encoding);
        byteArrayOutputStream.close();
        inputStream.close();
        return result;
    }

    /**
     * Returns -1 when there is no secondary volume; otherwise only the first secondary path is
     * measured.
     */
    public static long getSecondaryStorageTotalBytes(Context context) {
        String[] storagePaths = getSecondaryStoragePaths(context);
        if (storagePaths == null) {
            return -1;
        }
        StatFs statFs = new StatFs(storagePaths[0]);
        // Releases before JELLY_BEAN_MR2 have only the int getters, the newer ones have long
        // getters, e.g. 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
        long blockSize = (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getBlockSize() : statFs.getBlockSizeLong();
        long blockCount = (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getBlockCount() : statFs.getBlockCountLong();
        return blockCount * blockSize;
    }

    public static boolean isSimReady(TelephonyManager telephonyManager) {
        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states all give false.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static double roundDouble(double d, int decimalPlaces) {
        if(decimalPlaces < 0) {
            decimalPlaces = 0;
        }
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below
        // itself, rounds HALF_UP to 2.67, not 2.68.
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(decimalPlaces, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Produces "<epoch seconds>.<n>", with n the remainder of a random long modulo 0x1B207.
     */
    public static String generateRequestId() {
        StringBuilder sb = new StringBuilder();
        sb.append(currentTimeSeconds());
        sb.append(".");
        sb.append(Math.abs(new Random().nextLong()) % 0x1B207L);
        return sb.toString();
    }

    /**
     * getString turns non-string values into text, so 5 becomes "5" and a nested object becomes
     * its JSON text; a failure reaches the caller.
     */
    public static Map<String, String> jsonToMap(JSONObject json) throws Exception {
        Map<String, String> result = new HashMap<>();
        Iterator<String> iter = json.keys();

        while (iter.hasNext()) {
            String key = iter.next();
            result.put(key, json.getString(key));
        }
        return result;
    }

    /**
     * Returns {width, height} in pixels as reported by the display's getSize.
     */
    public static int[] getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int[] size = new int[]{point.x, point.y};
        return size;
    }

    public static int dpToPx(int dp, Context context) {
        // Density is rounded before multiplying, so a density of 1.5 becomes 2 and 10 dp gives 20
        // px.
        return Math.round(context.getResources().getDisplayMetrics().density) * dp;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String appendQueryParam(String urlString, String append) {
        if (urlString != null && urlString.length() > 0) {
            try {
                URL url = new URL(urlString);
                String query = url.getQuery();

                String concatString;
                if (query != null && query.length() > 0) {
                    // The separator is skipped only when the URL ends in "&" and already has a
                    // query; a trailing "?" with an empty query is handled by the next branch.
                    if (urlString.substring(urlString.length() - 1).equalsIgnoreCase("&")) {
                        concatString = "";
                    } else {
                        concatString = "&";
                    }
                } else if (urlString.substring(urlString.length() - 1).equalsIgnoreCase("?")) {
                    concatString = "";
                } else {
                    concatString = "?";
                }

                return urlString + concatString + append;
            } catch (Exception e) {
                return urlString;
            }
        } else {
            return urlString;
        }
    }

    /**
     * Produces "versionName:versionCode", e.g. "1.2.0:42"; a null versionName gives "null:42", and
     * a lookup failure gives "NA".
     */
    public static String getAppVersion(Context context) {
        String appVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersionStr = "";
            String appBuildStr = "";
            appVersionStr = appVersionStr + packageInfo.versionName;
            appBuildStr = appBuildStr + packageInfo.versionCode;
            appVersion = appVersionStr + ':' + appBuildStr;
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "Could not decorate url with appVers with reason:" + e.getMessage());
            appVersion = "NA";
        }

        return appVersion;
    }

    public static boolean getBuildConfigBoolean(Context context, String fieldName) {
        try {
            // Reads a public static field of the app's BuildConfig by reflection; a missing class
            // or field, a null value or a non-Boolean value is logged and gives false.
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            return (Boolean) clazz.getField(fieldName).get(null);
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Maps channel importance to the legacy Notification priority values, where 2 is PRIORITY_MAX,
     * 0 default, -1 low and -2 min. The map is public and mutable, so any change affects every
     * later notification.
     */
    public static Map<Integer, Integer> priorityByImportance = new HashMap<Integer, Integer>() {{
        put(NotificationManager.IMPORTANCE_HIGH, 2);
        put(NotificationManager.IMPORTANCE_DEFAULT, 0);
        put(NotificationManager.IMPORTANCE_LOW, -1);
        put(NotificationManager.IMPORTANCE_MIN, -2);
    }};

}

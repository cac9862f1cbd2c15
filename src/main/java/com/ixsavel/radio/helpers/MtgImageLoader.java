package com.ixsavel.radio.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.ixsavel.radio.MtgRadioApplication;

import java.util.ResourceBundle;

/**
 * Image loader that also holds the base url for image requests. The base url is static, so every
 * caller sees the value from the most recently built instance.
 */
public class MtgImageLoader extends ImageLoader {

	private static final String TAG = MtgImageLoader.class.getSimpleName();

	private static final String BASE_IMAGE_URL_KEY = "base_image_url";
	private static ResourceBundle urlBundle = ResourceBundle.getBundle("radioUrls");
	// This variable is initialized when the class is loaded
	public static String IMAGE_BASE_URL = urlBundle.getString(BASE_IMAGE_URL_KEY);

	public MtgImageLoader(RequestQueue queue, ImageCache imageCache, String buildType, String env) {
		super(queue, imageCache);

		// Load the proper image base url
		String bundleUrl = buildType.equals("debug") ? env + "_stage" : env;
		// Constructing an instance replaces the static bundle and url for all callers. Urls built
		// before that come from the "radioUrls" bundle.
		urlBundle = ResourceBundle.getBundle(bundleUrl);
		IMAGE_BASE_URL = urlBundle.getString(BASE_IMAGE_URL_KEY);
	}

	/**
	 * Builds the complete url of an image for the given size, or an empty
	 * string if no image name is given.
	 */
	public static String getCompleteImageUrl(final String imageName, final int height, final int width) {
		// Width comes first in the path although height is the earlier parameter: "a.jpg", height
		// 200, width 300 gives base + "/300x200/a.jpg".
		return (TextUtils.isEmpty(imageName)) ? "" : IMAGE_BASE_URL + "/" + width + "x" + height + "/" + imageName;
	}

	/**
	 * When setting DPs units in xml, they get multiplicated by a scale factor
	 * depending on the device dpi.
	 * 
	 * so in order to get the proper pixel size to request to get a proper image
	 * (not too small) we need to divide the pixel size requested by this
	 * factor.
	 * 
	 * @return the scale factor of the device density
	 */
	public static float getScaleFactor() {
		float scaleFactor = 1.0f;

		// Get the device density
		DisplayMetrics metrics = MtgRadioApplication.getApplication().getResources().getDisplayMetrics();
		int dpi = metrics.densityDpi;

		// In case of hdpi devices, we will not scale the image size
		if (dpi > 240) {
			// Only densities above 240 dpi are scaled: 480 dpi gives 2.0, while 240 dpi or lower
			// keeps 1.0.
			scaleFactor = (float) dpi / 240;
		}

		return scaleFactor;
	}

	/**
	 * Get Device width, and scale it to have the same values in all dpi devices.
	 * 
	 * It is not recommended to use this for HD devices, as it will return always
	 * returns the optimun size (Not higher like it should on a hdpi device)
	 * 
	 * @param context
	 *            The context used for measuring.
	 * @return Device width in pixels scaled to have the same value in all
	 *         devices.
	 */
	public static int getDeviceWidthScaled(Context context) {
		// The cast truncates toward zero: 1080 px at 480 dpi gives 540.
		return (int) ((float) DeviceHelper.getDeviceWidth(context) / getScaleFactor());
	}

	/**
	 * Get Device Height, and scale it to have the same values in all dpi
	 * devices.
	 * 
	 * It is not recommended to use this for HD devices, as it will return always
	 * returns the optimun size (Not higher like it should on a hdpi device)
	 * 
	 * @param context
	 *            The context used for measuring.
	 * @return Device height in pixels scaled to have the same value in all
	 *         devices.
	 */
	public static int getDeviceHeightScaled(Context context) {
		return (int) ((float) DeviceHelper.getDeviceHeight(context) / getScaleFactor());
	}
}

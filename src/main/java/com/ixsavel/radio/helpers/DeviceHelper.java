/*
 * Reads the screen size in pixels from a context's display metrics, and scales density-independent
 * sizes to pixels for an activity's display.
 */
package com.ixsavel.radio.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceHelper {
	

	/**
	 * 
	 * @return - the width of the display in pixels
	 */
	public static int getDeviceWidth(final Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getDeviceHeight(final Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	

	public int convertSizeToDeviceDependent(Activity activity, int initialSize) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 160 dpi is the baseline density, so 48 at 480 dpi gives 144. Integer division truncates
		// the result.
		int newSize = initialSize * metrics.densityDpi / 160;
		return newSize;
	}
}

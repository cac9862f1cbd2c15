package com.ixsavel.radio.helpers;

import android.text.TextUtils;

import java.util.ResourceBundle;

public class ImageUrlHelper {
	private static final String BASE_IMAGE_URL_KEY = "base_image_url";
	private static ResourceBundle urlBundle = ResourceBundle
			.getBundle("radioUrls");
	private static String IMAGE_BASE_URL = urlBundle.getString(BASE_IMAGE_URL_KEY);
	
	/**
	 * A null environment throws. With "debug", "_stage" is appended to the bundle name before
	 * loading.
	 */
	public static void setVersionConfigValues(String environment, String bundleName){
		if (environment.equals("debug"))
			bundleName += "_stage";
		
		urlBundle = ResourceBundle
				.getBundle(bundleName);
		
		IMAGE_BASE_URL = urlBundle
				.getString(BASE_IMAGE_URL_KEY);
	}

	public static String getBaseImageUrl() {
		return IMAGE_BASE_URL;
	}

	public static Size getListIconSize() {
		Size listIconSize = Size.SIZE_150x150;;

		return listIconSize;
	}
	
	public static Size getLargeSize() {
		Size largeSize = Size.SIZE_720x720;
		return largeSize;
		
	}

	public enum Size {
		SIZE_70x40("70x40"), SIZE_130x76("130x76"), SIZE_150x88("150x88"), SIZE_150x150(
				"150x150"), SIZE_480x280("480x280"), SIZE_475x245("475x245"), 
				SIZE_720x720("720x720"), SIZE_1280x720("1280x720"), SIZE_1280x1280("1280x1280");

		String size;

		private Size(String size) {
			this.size = size;
		}

		@Override
		public String toString() {
			return size;
		}
	}

	/**
	 * Get image url by image name and image size If imageName is null or ""
	 * then "" String is returned
	 */
	public static String getImageUrl(String imageName, Size imageSize) {

		if (imageName == null || imageName.equals("")) {
			return "";
		}
		return getBaseImageUrl() + "/" + imageSize.toString() + "/" + imageName;
	}

	/**
	 * Get image url by image name and image size. The image will be a square
	 * with a side given by the image size attribute If the imageName is a 
	 * empty String "" then "" String is returned 
	 */
	public static String getImageUrl(String imageName, int imageSize) {
		// Square size: 200 gives ".../200x200/name". A null imageName throws here, unlike the Size
		// variant.
		if(!imageName.equals(""))
			return getBaseImageUrl() + "/" + imageSize + "x" + imageSize + "/" + imageName;
		else 
			return "";
	}
	
	
	/**
	 * Width comes first in the path: width 480 and height 280 give ".../480x280/name". A null or
	 * empty name gives "".
	 */
	public static String getCompleteImageUrl(String imageName, int height, int width){
		if(!TextUtils.isEmpty(imageName)){
			return IMAGE_BASE_URL + "/" + width + "x" + height + "/" + imageName; 
		}
		return "";
	}

}

/*
 * Adds the list of playable media files to the shared ad fields.
 */
package com.obleno.obfuscated.ads;

import com.obleno.sdk.csapi.adinfo.vo.MediaFile;

import java.util.ArrayList;

public class MediaAd extends AdBase {
	public ArrayList<MediaFile> mediaFiles;
}

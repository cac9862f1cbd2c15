package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.adinfo.vo.MediaFile;

import java.util.List;

/**
 * Used to model a generic response to clients after a valid ads request.
 */
public abstract class AdResponse {

    /**
     * The media file wrapper that contains the desired mediautils. The mediafile is not
     * guaranteed to have a value.
     */
    public MediaFile mediaFile;
    /**
     * Used to identify the mediaFiles provided by the ad, when there is more than 1
     * media file, else mediaFile will be the only media file.
     */
    public List<MediaFile> mediaFiles;
    /**
     * Indicates the position that the ad played in the ad break.
     */
    public int position;
    /**
     * Represents the flag that is returned that represents the context of the ad served.
     */
    public String context;
    /**
     * Represents the url associated with the click for the ad.
     */
    public String clickThru;
    /**
     * Represents the name of the ad server desired.
     */
    public String adSystem;
    /**
     * Represents the unique identifier for the ad given by the backend when the ad was served.
     */
    public String adID;
    /**
     * Represents the title of the ad that was sent from the backend when the ad was served.
     */
    public String adTitle;
    /**
     * Represents the duration of the ad served.
     */
    public int duration;

    /**
     * Gets a single url from an array of formats.
     * @param formats Indicates the formats that you want the URL to be wrapping around.
     * @return The {@code URL} based on the format, NULL otherwise.
     */
    public abstract String getMediaURLOfTypes(String[] formats);

    /**
     * Gets an {@code OblenoMediaFile} based on the format.
     * @param formats Mime type of the media file
     * @return An {@link MediaFile} object or Null if not found.
     */
    public abstract MediaFile getOblenoMediaFileOfTypes(String[] formats);
}

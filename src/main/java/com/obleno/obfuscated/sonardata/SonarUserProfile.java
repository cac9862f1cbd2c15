package com.obleno.obfuscated.sonardata;

import android.text.TextUtils;

import com.obleno.obfuscated.interactive3.UrlParams;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile attributes parsed from JSON. Every field starts empty so appendParams skips ones never
 * set.
 */
public class SonarUserProfile {
    public String gender;
    public String age;
    public String location;
    public String mood;
    public String transitMean;
    public String lifestyle;
    public String brandAffinity;
    public String musicTaste;
    public String audioMedium;
    public String interest;
    public String retargeting;
    public boolean parsed;

    public SonarUserProfile() {
        gender = "";
        age = "";
        location = "";
        mood = "";
        transitMean = "";
        lifestyle = "";
        brandAffinity = "";
        musicTaste = "";
        audioMedium = "";
        interest = "";
        retargeting = "";
        parsed = false;
    }

    /**
     * Null or empty input leaves parsed false. Any other input sets parsed true, even when the
     * JSON is malformed; fields read before a failure keep their values.
     */
    public void parse(String userProfileJSON) {
        if (userProfileJSON != null && userProfileJSON.length() != 0) {
            try {
                JSONObject userProfile = new JSONObject(userProfileJSON);
                if (userProfile.has("gender")) {
                    gender = userProfile.getString("gender");
                }
                if (userProfile.has("age")) {
                    age = userProfile.getString("age");
                }
                if (userProfile.has("location")) {
                    location = userProfile.getString("location");
                }
                String empty = "";
                if (userProfile.has("mood")) {
                    mood = userProfile.getString("mood");
                }
                if (userProfile.has("transitMean")) {
                    transitMean = userProfile.getString("transitMean");
                }
                String separator = ",";
                // Array values are joined into comma-separated strings
                if (userProfile.has("lifestyle")) {
                    JSONArray lifestyles = userProfile.getJSONArray("lifestyle");
                    for (int i = 0; i < lifestyles.length(); i++) {
                        // Joined with commas and no trailing one, e.g. ["a","b"] gives "a,b".
                        // Appends to the current value rather than replacing it.
                        lifestyle = lifestyle + lifestyles.getString(i) + (i == lifestyles.length() - 1 ? empty : separator);
                    }
                }
                if (userProfile.has("brandAffinity")) {
                    JSONArray affinities = userProfile.getJSONArray("brandAffinity");
                    for (int i2 = 0; i2 < affinities.length(); i2++) {
                        brandAffinity = brandAffinity + affinities.getString(i2) + (i2 == affinities.length() - 1 ? empty : separator);
                    }
                }
                if (userProfile.has("musicTaste")) {
                    JSONArray tastes = userProfile.getJSONArray("musicTaste");
                    for (int i3 = 0; i3 < tastes.length(); i3++) {
                        musicTaste = musicTaste + tastes.getString(i3) + (i3 == tastes.length() - 1 ? empty : separator);
                    }
                }
                // The JSON key is "preferedAudioMedium" as spelled; its value goes to audioMedium.
                if (userProfile.has("preferedAudioMedium")) {
                    JSONArray mediums = userProfile.getJSONArray("preferedAudioMedium");
                    for (int i4 = 0; i4 < mediums.length(); i4++) {
                        audioMedium = audioMedium + mediums.getString(i4) + (i4 == mediums.length() - 1 ? empty : separator);
                    }
                }
                if (userProfile.has("interest")) {
                    JSONArray interests = userProfile.getJSONArray("interest");
                    for (int i5 = 0; i5 < interests.length(); i5++) {
                        interest = interest + interests.getString(i5) + (i5 == interests.length() - 1 ? empty : separator);
                    }
                }
                if (userProfile.has("retargeting")) {
                    JSONArray targeting = userProfile.getJSONArray("retargeting");
                    for (int i6 = 0; i6 < targeting.length(); i6++) {
                        retargeting = retargeting + targeting.getString(i6) + (i6 == targeting.length() - 1 ? empty : separator);
                    }
                }
            } catch (Throwable tr) {
                // A non-array value under a list key also ends up here and skips the remaining
                // fields.
                Logger.log(LoggingBehavior.ERRORS, "OblenoSonar", "Could not parse malformed JSON: \"" + userProfileJSON + "\"");
            }
            parsed = true;
        }
    }

    /**
     * Adds only non-empty fields, UTF-8 encoded, so commas become %2C. Some keys differ from field
     * names (transit, brands). Mutates and returns the given params; null is returned only if
     * UTF-8 were unsupported, which the platform always supports.
     */
    public UrlParams appendParams(UrlParams urlParams) {
        try {
            if (!TextUtils.isEmpty(gender)) {
                urlParams.queryParams.put("aw_0_son.gender", URLEncoder.encode(gender, "UTF-8"));
            }
            if (!TextUtils.isEmpty(age)) {
                urlParams.queryParams.put("aw_0_son.age", URLEncoder.encode(age, "UTF-8"));
            }
            if (!TextUtils.isEmpty(location)) {
                urlParams.queryParams.put("aw_0_son.location", URLEncoder.encode(location, "UTF-8"));
            }
            if (!TextUtils.isEmpty(mood)) {
                urlParams.queryParams.put("aw_0_son.mood", URLEncoder.encode(mood, "UTF-8"));
            }
            if (!TextUtils.isEmpty(transitMean)) {
                urlParams.queryParams.put("aw_0_son.transit", URLEncoder.encode(transitMean, "UTF-8"));
            }
            if (!TextUtils.isEmpty(lifestyle)) {
                urlParams.queryParams.put("aw_0_son.lifestyle", URLEncoder.encode(lifestyle, "UTF-8"));
            }
            if (!TextUtils.isEmpty(brandAffinity)) {
                urlParams.queryParams.put("aw_0_son.brands", URLEncoder.encode(brandAffinity, "UTF-8"));
            }
            if (!TextUtils.isEmpty(musicTaste)) {
                urlParams.queryParams.put("aw_0_son.musicTaste", URLEncoder.encode(musicTaste, "UTF-8"));
            }
            if (!TextUtils.isEmpty(audioMedium)) {
                urlParams.queryParams.put("aw_0_son.audioMedium", URLEncoder.encode(audioMedium, "UTF-8"));
            }
            if (!TextUtils.isEmpty(interest)) {
                urlParams.queryParams.put("aw_0_son.interest", URLEncoder.encode(interest, "UTF-8"));
            }
            if (!TextUtils.isEmpty(retargeting)) {
                urlParams.queryParams.put("aw_0_son.retargeting", URLEncoder.encode(retargeting, "UTF-8"));
            }
            return urlParams;
        } catch (UnsupportedEncodingException exception) {
            return null;
        }
    }
}

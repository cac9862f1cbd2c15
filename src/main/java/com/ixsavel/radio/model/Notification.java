/*
 * Holds one push notification's data as a Parcelable value object. It can be built from a Bundle
 * whose values are all read as text, from a JSON object, or from a list of strings for podcast
 * links. Ids default to -1, slug and link to "", play to false, and type to null until a source
 * sets them. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.ixsavel.radio.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Parcelable {
    /**
     * -1 means the key was absent or held the text "null"; categoryId and channelId follow the
     * same rule.
     */
    private long id = -1;
    private long categoryId = -1;
    private long channelId = -1;
    private String slug = "";
    private String link = "";
    /**
     * Stays null unless a "type" entry other than "null" is present or the list constructor runs;
     * strings that are not recognised map to Unknown.
     */
    private NotificationType type;
    private boolean play = false;

    /**
     * Every value is read as a string and parsed, so "id" = "42" gives 42, and the literal text
     * "null" keeps the default. Long.parseLong throws NumberFormatException on non-numeric text,
     * and nothing here catches it. play becomes true only for the text "true" in any letter case;
     * any other text gives false.
     */
    public Notification(Bundle json) {
        // Setting notification
        if (json.containsKey("type") && !json.getString("type").equals("null"))
            type = getNotificationType(json.getString("type"));

        if (json.containsKey("id") && !json.getString("id").equals("null"))
            id = Long.parseLong(json.getString("id"));

        if (json.containsKey("category_id") && !json.getString("category_id").equals("null"))
            categoryId = Long.parseLong(json.getString("category_id"));

        if (json.containsKey("channel_id") && !json.getString("channel_id").equals("null"))
            channelId = Long.parseLong(json.getString("channel_id"));

        if (json.containsKey("link"))
            link = json.getString("link");

        if (json.containsKey("play"))
            play = Boolean.parseBoolean(json.getString("play"));

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; if only one side changes,
     * every later field is read misaligned.
     */
    protected Notification(Parcel in) {
        id = in.readLong();
        categoryId = in.readLong();
        channelId = in.readLong();
        slug = in.readString();
        link = in.readString();
        type = (NotificationType)in.readSerializable();
        play = in.readByte() != 0;
    }

    /**
     * Android uses this Parcelable CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * Element 0 is the slug and element 1 the numeric id, so ["my-show", "17"] gives slug
     * "my-show" and id 17, and an empty list gives "" and -1. Category and channel stay -1, and
     * play is forced to true.
     */
    public Notification(List<String> data) {
        type = NotificationType.Podcast;
        slug = data.size() > 0 ? data.get(0) : "";
        id = data.size() > 1 ? Long.parseLong(data.get(1)) : -1;
        play = true; //auto play podcasts
    }

    /**
     * Reads the same keys as the Bundle constructor but with typed getters. The "null" check goes
     * through getString, which renders a JSON null as "null", so a JSON null also keeps the
     * default.
     */
    public Notification(JSONObject json) {
        try {
            // Setting notification
            if (json.has("type") && !json.getString("type").equals("null"))
                type = getNotificationType(json.getString("type"));

            if (json.has("id") && !json.getString("id").equals("null"))
                id = json.getLong("id");

            if (json.has("category_id") && !json.getString("category_id").equals("null"))
                categoryId = json.getLong("category_id");

            if (json.has("channel_id") && !json.getString("channel_id").equals("null"))
                channelId = json.getLong("channel_id");

            if (json.has("link"))
                link = json.getString("link");

            if (json.has("play"))
                play = json.getBoolean("play");
        } catch (JSONException e) {
            // A JSONException stops parsing at the failing key. Fields set before it keep their
            // values, later fields keep their defaults, and the object is still created.
            e.printStackTrace();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order must match the reads in the Parcel constructor.
        parcel.writeLong(id);
        parcel.writeLong(categoryId);
        parcel.writeLong(channelId);
        parcel.writeString(slug);
        parcel.writeString(link);
        // The enum is written as a Serializable, and a null type is written and read back as null.
        parcel.writeSerializable(type);
        // The boolean is stored as a byte, 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte((byte) (play ? 1 : 0));
    }

    /**
     * Get Notification type.
     */
    public NotificationType getType() {
        return type;
    }

    /**
     * Get resource Id.
     */
    public long getId() {
        return id;
    }

    /**
     * Get Category Id.
     */
    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Get Podcast Item slug.
     */
    public String getSlug() {
        return slug;
    }

    /**
     * Get Channel Id.
     */
    public long getChannelId() {
        return channelId;
    }

    /**
     * Get Url link.
     */
    public String getLink() {
        return link;
    }

    /**
     * Get Play flag.
     */
    public boolean getPlay() {
        return play;
    }

    /**
     * Case-sensitive match against the wire strings, so "Podcast" with a capital P maps to
     * Unknown.
     */
    private NotificationType getNotificationType(String type) {
        switch (type) {
            case "url":
                return NotificationType.Url;
            case "timeline":
                return NotificationType.Timeline;
            case "catchup_category":
                return NotificationType.CatchupCategory;
            case "catchup":
                return NotificationType.Catchup;
            case "podcast":
                return NotificationType.Podcast;
            default:
                return NotificationType.Unknown;
        }
    }

    /**
     * Notification types
     */
    public enum NotificationType {
        /**
         * id holds the same strings that getNotificationType switches on, and name is a label; the
         * switch does not read these fields.
         */
        Unknown("unknown", "Unknown"),
        Url("url", "Url"),
        Timeline("timeline", "Timeline"),
        CatchupCategory("catchup_category", "CatchupCategory"),
        Catchup("catchup", "Catchup"),
        Podcast("podcast", "Podcast");

        public String id;
        public String name;

        NotificationType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }
    }
}

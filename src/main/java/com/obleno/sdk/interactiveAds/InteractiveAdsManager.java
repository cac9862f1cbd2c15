package com.obleno.sdk.interactiveAds;

import android.app.NotificationChannel;

/**
 * The interface which lets the app set how the user is told about an interaction.
 */
public interface InteractiveAdsManager {

    /**
     * How a detected interaction is signalled to the user.
     */
    public enum NotificationType {
        /**
         * No signal.
         */
        NONE,

        /**
         * The device vibrates.
         */
        VIBRATE,

        /**
         * The default notification sound plays.
         */
        SOUND,

        /**
         * The default notification sound plays and the device vibrates.
         */
        SOUND_AND_VIBRATE
    }

    /**
     * Retrieves how a detected interaction is signalled.
     *
     * @return The notification type.
     */
    public NotificationType getNotificationType();

    /**
     * Sets how a detected interaction is signalled.
     *
     * @param notificationType The notification type.
     */
    public void setNotificationType(NotificationType notificationType);

    /**
     * Sets the channel of the notifications shown while the app is in the background.
     *
     * @param notificationChannel The notification channel.
     */
    public void setNotificationChannel(NotificationChannel notificationChannel);

    /**
     * Sets the small icon of the notifications shown while the app is in the background.
     *
     * @param notificationSmallIcon The drawable resource id; the app icon is used when none is set.
     */
    public void setNotificationSmallIcon(int notificationSmallIcon);
}

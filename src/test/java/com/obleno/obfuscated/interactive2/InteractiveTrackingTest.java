package com.obleno.obfuscated.interactive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Vibrator;

import com.obleno.InteractiveAdsTestSupport;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/**
 * What a detection does beside its action: it pings the method's trackers, signals the listener as the app's
 * NotificationType says, and shows the method's notification while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTrackingTest extends InteractiveAdsTestSupport {

    @Test
    public void detectionPingsTrackersSignalsTheListenerAndNotifiesInTheBackground() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);

        // the app has the device vibrate; the listener leaves the app during the ad and shakes
        controller().setNotificationType(InteractiveAdsManager.NotificationType.VIBRATE);
        startAdBreak(21, 30000);
        activity.pause().stop();
        shake(accelerometer);
        assertTrue(await(3000, () -> tracked("detected").size() == 1));
        StandInServer.Request ping = tracked("detected").get(0);
        assertEquals("shake-coupon", ping.param("ad"));
        assertTrue(ping.query, ping.param("shakeTimeOffset").matches("\\d+"));
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(players.isEmpty());
        assertTrue(await(3000, () -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your coupon is on its way", shadowOf(notification).getContentTitle().toString());
        assertEquals("You shook for it during the ad", shadowOf(notification).getContentText().toString());
        assertEquals(1, adServer.getRequests("/vast/img/logo-1.png").size());
        // the ad's action waits until the listener is back in the app
        assertNull(shadowOf(app).getNextStartedActivity());
        activity.start().resume();
        assertEquals("http://www.example.com/coupon", shadowOf(app).getNextStartedActivity().getDataString());

        // the app has a sound played; the listener shakes in the app
        controller().setNotificationType(InteractiveAdsManager.NotificationType.SOUND);
        startAdBreak(21, 30000);
        shake(accelerometer);
        assertTrue(await(3000, () -> tracked("detected").size() == 2));
        assertEquals(1, players.size());
        assertEquals("content://settings/system/notification_sound", players.get(0).getSourceUri().toString());
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}

/*
 * Builds what the player shows outside the app, all from the shared StreamModel: a StreamList of
 * playable streams, the notification channel, the compact, expanded and error notification
 * layouts, and the lock-screen RemoteControlClient. Each view builder reads the model's current
 * state and playable item on every call. It then picks a layout branch for connecting, playing or
 * any other state, and wires the buttons to broadcast actions such as PlayerService.PLAY or
 * PlayerService.QUIT. grabMediaButtons(true) sets the receiver component that
 * setLockScreenMediaPlayer later puts on its media-button intent, so calling it first gives the
 * lock-screen client a target. Album art is fetched off the main thread by loadImage, which keeps
 * the last bitmap for the non-playing layouts and hands each rebuilt notification to the
 * PlayerInteractionListener.
 */
package com.ixsavel.radio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.dto.Distribution;
import com.ixsavel.radio.dto.DistributionFormat;
import com.ixsavel.radio.dto.DistributionMap;
import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.dto.ProgramItem;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SongItem;
import com.ixsavel.radio.enums.PlayerMode;
import com.ixsavel.radio.helpers.DataHolder;
import com.ixsavel.radio.helpers.MtgImageLoader;
import com.ixsavel.radio.model.StreamModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

public class PlayerHelper {
    private static final String TAG = PlayerHelper.class.getSimpleName();

    /**
     * Player states read from StreamModel.getCurrentState(); the view builders branch on
     * CONNECTING and PLAYING (plus CASTING_PLAYING in the expanded view), and every other value
     * gets the paused/stopped layout with a play button.
     */
    public enum State {
        IDLE,
        CONNECTING,
        PLAYING,
        PAUSED,
        STOPPED,
        CASTING_PLAYING,
        CASTING_STOP
    }

    private Context mContext;
    private PlayerInteractionListener mListener;
    /**
     * Shared by createChannel and both notification builders, so notifications are posted to the
     * channel this class creates.
     */
    private static final String CHANNEL_ID = "radio_channel_id_0";
    private String mPackageName;
    private AudioManager mAudioManager;
    /**
     * Replaced by a new client on each setLockScreenMediaPlayer call; null until the first call,
     * which hasClientControl and setControlState check.
     */
    private RemoteControlClient mRemoteControlClient;
    /**
     * Set only by grabMediaButtons(true); setLockScreenMediaPlayer reads it as the explicit target
     * of its media-button intent.
     */
    private ComponentName mReceiverComponent;
    /**
     * Last art delivered by loadImage; the paused/stopped branches draw this instead of the bitmap
     * passed in, and it falls back to the placeholder while null.
     */
    private Bitmap mLastBitmap;
    /**
     * Stream list captured by loadNotificationImageAndRebuild so the background task's callbacks
     * can rebuild the notification with it.
     */
    private StreamList mStreamList;
    /**
     * Receives each notification rebuilt after an art fetch, so the owner can post or refresh it.
     */
    public interface PlayerInteractionListener {
        void onPlayerImageLoaded(android.app.Notification notification);
    }

    public PlayerHelper(Context context, PlayerInteractionListener listener, AudioManager audioManager, String packageName) {

        this.mContext = context;
        this.mListener = listener;
        this.mPackageName = packageName;
        this.mAudioManager = audioManager;

    }

    /**
     * Passing false unregisters whatever component the last true call stored, so calls are
     * expected to pair true then false.
     */
    public void grabMediaButtons(boolean shouldListen) {
        if (shouldListen){
            mReceiverComponent = new ComponentName(mPackageName, MediaButtonReceiver.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
        } else {
            mAudioManager.unregisterMediaButtonEventReceiver(mReceiverComponent);
        }
    }

    /**
     * Converts every playable item in the model into one Stream, in model order, and focuses the
     * stream at pos. EPISODE mode reads the "Standard" distributions and marks streams ON_DEMAND;
     * any other mode reads "Live" and marks them LIVE. Only the first distribution of the chosen
     * set is used. For example, an item whose map holds "Standard" -> [d1, d2] in EPISODE mode
     * gets d1's URL and format.
     */
    public StreamList buildStreamList(PlayerMode streamType, int pos) {
        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        Log.d(TAG, "buildStreamList, streamType: " + streamType +
                " position: " + pos);
        StreamList streamList = new StreamList();
        List<? extends PlayableItem> playableItems = streamModel.getPlayableItems();
        // Key into each item's DistributionMap; it must match the keys the distribution data uses.
        String distributionMode = streamType == PlayerMode.EPISODE ? "Standard" : "Live";
        // The list name comes from the current item when there is one; otherwise it is left unset.
        if (streamModel.getCurrentPlayableItem() != null) {
            streamList.setName(streamModel.getCurrentPlayableItem().getName());
        }
        for (PlayableItem item : playableItems) {
            Stream stream;
            String distributionUrl = null;
            // Defaults used when an item has no map or no matching distributions: a null URL with
            // MP3 format, still added as a stream so positions stay aligned with the model's
            // items.
            DistributionFormat distributionFormat = DistributionFormat.MP3;
            List<String> fallbackUrls = null;
            List<DistributionFormat> fallbackFormats = null;
            DistributionMap distributionMap = item.getDistributions();
            List<Distribution> distributionSet;
            if (distributionMap != null) {
                distributionSet = distributionMap.get(distributionMode);
                if (distributionSet != null && distributionSet.size() > 0) {
                    Distribution distribution = distributionSet.get(0);
                    distributionUrl = distribution.getUrl();
                    distributionFormat = distribution.getFormat();
                    // Fallbacks are copied only when the distribution reports having them, and
                    // URLs and formats are passed together as a pair.
                    if(distribution.hasFallbackUrls()) {
                        fallbackUrls = distribution.getFallbackUrls();
                        fallbackFormats = distribution.getFallbackFormats();
                    }
                }
            }

            Stream.Type type = streamType == PlayerMode.EPISODE ? Stream.Type.ON_DEMAND : Stream.Type.LIVE;

            stream = new Stream(item.getName(), distributionUrl, distributionFormat, type, item.getId());
            if (fallbackUrls != null) {
                stream.setFallbacks(fallbackUrls, fallbackFormats);
            }

            streamList.addStream(stream);
        }
        // pos indexes the built list, which has one stream per playable item.
        streamList.setFocusStream(pos);

        return streamList;
    }

    /**
     * Builds, but does not register, a quiet channel: low importance, no sound, lights, vibration
     * or badge, and full content on the lock screen. NotificationChannel needs API 26 or later,
     * and the caller must pass the result to NotificationManager.createNotificationChannel before
     * posting.
     */
    public NotificationChannel createChannel(Context context) {
        String name = context.getString(R.string.notification_channel_name);
        String description = context.getString(R.string.notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        // Configure the notification channel.
        mChannel.setShowBadge(false);

        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // This second call replaces the description set from resources above.
        mChannel.setDescription("no sound");
        mChannel.setSound(null, null);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);

        return mChannel;
    }

    /**
     * Assembles the ongoing player notification. Tapping it opens MtgMainActivity, and the compact
     * and expanded custom views are built from the current model state. setOnlyAlertOnce keeps
     * repeated rebuilds, such as after each art fetch, from re-alerting once the notification is
     * showing.
     */
    public Notification createNotification(StreamList streamList, Bitmap bitmap) {

        Intent mIntent = new Intent(mContext, MtgMainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Request code 0 with FLAG_UPDATE_CURRENT means every rebuild reuses and updates the same
        // activity PendingIntent.
        PendingIntent mPending = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(mPending)
                .setOnlyAlertOnce(true)
                .setVibrate(null)
                .setDefaults(0)
                .setCustomContentView(createAndAddContentView(streamList, bitmap))
                .setCustomBigContentView(createAndAddBigContentView(streamList, bitmap))
                .setChannelId(CHANNEL_ID);

        return builder.build();
    }

    /**
     * Builds a dismiss-on-tap notification whose tap opens MtgMainActivity above its declared
     * parent stack. The custom error layout is attached after build(), by assigning
     * notification.contentView, so the order of these two steps matters.
     */
    public Notification createErrorNotification(StreamList streamList) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_dialog_alert);

        builder.setAutoCancel(true);

        Intent intent = new Intent(mContext, MtgMainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(MtgMainActivity.class);
        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();

        createAndAddErrorView(streamList, notification);
        return notification;

    }

    /**
     * Pushes lock-screen metadata for the current state without touching the notification. A radio
     * station shows the song artist, or the station name when the artist is empty, with the song
     * title or the current program name below. A program shows its category title (empty if none)
     * with the item name. Only CONNECTING and PLAYING update the lock screen; other states leave
     * it as it was.
     */
    public void createAndAddLockScreenPlayer() {
        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        State currentState = streamModel.getCurrentState();
        PlayableItem currentPlayableItem = streamModel.getCurrentPlayableItem();
        String subTitle = "";
        String title = "";
        if (currentPlayableItem instanceof RadioStation) {
            RadioStation currentStation = (RadioStation) currentPlayableItem;
            SongItem currentSong = currentStation.getCurrentSong();
            // The radio branch assumes the station has a current song, and a current program for
            // when the title is empty, since both are dereferenced without checks.
            subTitle = !TextUtils.isEmpty(currentSong.getArtist()) ?
                    currentSong.getArtist() : currentStation.getName();
            title = !TextUtils.isEmpty(currentSong.getTitle()) ?
                    currentSong.getTitle() : currentStation.getCurrentProgram().getProgramName();

        } else if (currentPlayableItem instanceof ProgramItem) {
            Category category = MtgRadioApplication.getApplication().getStreamModel().getCategory();
            subTitle = category != null ? category.getTitle() : "";
            title = currentPlayableItem.getName();
        }

        if (currentState == State.CONNECTING) {
            setLockScreenMediaPlayer("Loading", "");
        }
        else if (currentState == State.PLAYING) {
            setLockScreenMediaPlayer(subTitle, title);
        }


    }

    /**
     * Creates the custom content view of a notification
     */
    public RemoteViews createAndAddContentView(StreamList streamList, Bitmap notificationImage) {
        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        State currentState = streamModel.getCurrentState();
        if (streamList == null)
            return null;

        // The focus index must be valid for the list, because the stream's type is read right
        // away.
        Stream currentStream = streamList.getStream(streamList.getFocusStream());
        boolean isOnDemand = Stream.Type.ON_DEMAND.equals(currentStream.getType());
        RemoteViews contentView;

        Intent closeServiceIntent = new Intent("PlayerService.QUIT");
        // PendingIntents built with request code 0 stay distinct because each wraps a different
        // action; two calls with the same action share one PendingIntent.
        PendingIntent closeServicePendingIntent = PendingIntent.getBroadcast(mContext, 0, closeServiceIntent, 0);
        String subTitle = "";
        String title = "";
        PlayableItem currentPlayableItem = streamModel.getCurrentPlayableItem();
        if (currentPlayableItem instanceof RadioStation) {
            RadioStation currentStation = (RadioStation) currentPlayableItem;
            SongItem currentSong = currentStation.getCurrentSong();
            subTitle = !TextUtils.isEmpty(currentSong.getArtist()) ?
                    currentSong.getArtist() : currentStation.getName();
            title = !TextUtils.isEmpty(currentSong.getTitle()) ?
                    currentSong.getTitle() : currentStation.getCurrentProgram().getProgramName();

        } else if (currentPlayableItem instanceof ProgramItem) {
            Category category = MtgRadioApplication.getApplication().getStreamModel().getCategory();
            subTitle = category != null ? category.getTitle() : "";
            title = currentPlayableItem.getName();
        }

        contentView = new RemoteViews(mPackageName, R.layout.notification_content_view);

        // While connecting, only the loading panel and its own close button are shown, with the
        // loader animation in place of the album art.
        if (currentState == State.CONNECTING) {
            // Close button
            contentView.setOnClickPendingIntent(R.id.loadingClose, closeServicePendingIntent);
            contentView.setViewVisibility(R.id.content, View.GONE);
            contentView.setViewVisibility(R.id.loading, View.VISIBLE);
            contentView.setInt(R.id.albumArt, "setBackgroundResource", 0);
            contentView.setImageViewResource(R.id.albumArt, R.drawable.loader_animation);
            contentView.setTextViewText(R.id.loadingText, mContext.getResources().getString(R.string.loading_dot_dot_dot));

            // The lock screen is also refreshed here, which registers a new RemoteControlClient on
            // every rebuild.
            setLockScreenMediaPlayer(subTitle, title);
        }
        else if (currentState == State.PLAYING) {
            contentView.setViewVisibility(R.id.content, View.VISIBLE);
            contentView.setViewVisibility(R.id.loading, View.GONE); // Hides the loading view

            contentView.setTextViewText(R.id.radioStation, subTitle);
            contentView.setTextViewText(R.id.artistSong, title);

            // Set main button
            PendingIntent playPausePendingIntent;
            if (isOnDemand) {
                playPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("PlayerService.PAUSE"), 0);
                contentView.setImageViewResource(R.id.playpause, android.R.drawable.ic_media_pause);
                contentView.setOnClickPendingIntent(R.id.playpause, playPausePendingIntent);
            } else {
                playPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("PlayerService.STOP"), 0);
                contentView.setImageViewResource(R.id.playpause, android.R.drawable.ic_media_pause);
                contentView.setOnClickPendingIntent(R.id.playpause, playPausePendingIntent);
            }

            // Close button
            contentView.setOnClickPendingIntent(R.id.close, closeServicePendingIntent);

            contentView.setViewVisibility(R.id.playpause, View.VISIBLE);

            // Playing uses the bitmap passed in, with a white backing behind real art and no
            // backing behind the placeholder.
            if (notificationImage != null) {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", R.color.white);
                contentView.setImageViewBitmap(R.id.albumArt, notificationImage);
                setLockScreenMediaPlayer(subTitle, title);
            } else {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", 0);
                contentView.setImageViewResource(R.id.albumArt, R.drawable.fallback_player);
                setLockScreenMediaPlayer(subTitle, title);
            }

        }
        else {
            // Paused and every other state resume an on-demand stream or restart a live one. The
            // stream list is saved in DataHolder under a fixed key just before the PendingIntent
            // is built, so whatever handles PLAY or RESUME can look it up.
            Intent playIntent = isOnDemand ? new Intent("PlayerService.RESUME") : new Intent("PlayerService.PLAY");
            DataHolder.getInstance().save("com.ixsavel.radio.player.StreamData", streamList);
            PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            contentView.setViewVisibility(R.id.content, View.VISIBLE);
            contentView.setViewVisibility(R.id.loading, View.GONE); // Hides the loading view

            contentView.setTextViewText(R.id.radioStation, subTitle);
            contentView.setTextViewText(R.id.artistSong, title);

            // Set main button
            contentView.setImageViewResource(R.id.playpause, android.R.drawable.ic_media_play);
            contentView.setOnClickPendingIntent(R.id.playpause, playPausePendingIntent);

            // Close button
            contentView.setOnClickPendingIntent(R.id.close, closeServicePendingIntent);

            contentView.setViewVisibility(R.id.playpause, View.VISIBLE);

            // The art is the last fetched bitmap, not the argument, so a paused notification keeps
            // the image from the last successful load.
            contentView.setInt(R.id.albumArt, "setBackgroundResource", 0);
            if (mLastBitmap != null) {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", R.color.white);
                contentView.setImageViewBitmap(R.id.albumArt, mLastBitmap);
            } else {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", 0);
                contentView.setImageViewResource(R.id.albumArt, R.drawable.fallback_player);
            }
            setLockScreenMediaPlayer(subTitle, title);
        }

        return contentView;
    }

    /**
     * Creates and registers a fresh RemoteControlClient targeting mReceiverComponent, marks it
     * playing, and enables previous, play, play/pause, pause and next keys. The same artist string
     * fills both artist fields. The playback state is always set to playing here; setControlState
     * changes it afterwards on the newest client only.
     */
    private void setLockScreenMediaPlayer(String artist, String song) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mReceiverComponent);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);

        mAudioManager.registerRemoteControlClient(mRemoteControlClient);
        mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        mRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

        // editMetadata(true) starts from empty metadata, so fields not set here are cleared rather
        // than kept from earlier calls.
        mRemoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, artist)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
                .apply();
    }

    /**
     * Creates the big content view of a notification
     */
    public RemoteViews createAndAddBigContentView(StreamList streamList, Bitmap notificationImage) {
        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        State currentState = streamModel.getCurrentState();
        if (streamList == null)
            return null;

        Stream currentStream = streamList.getStream(streamList.getFocusStream());
        boolean isOnDemand = Stream.Type.ON_DEMAND.equals(currentStream.getType());
        RemoteViews contentView;

        Intent closeServiceIntent = new Intent("PlayerService.QUIT");
        PendingIntent closeServicePendingIntent = PendingIntent.getBroadcast(mContext, 0, closeServiceIntent, 0);

        contentView = new RemoteViews(mPackageName, R.layout.notification_big_content_view);

        // While connecting, the station line shows the loading text and the artist line is
        // blanked, since this layout is not switched to a separate loading panel.
        if (currentState == State.CONNECTING) {
            contentView.setViewVisibility(R.id.content, View.VISIBLE);
            contentView.setInt(R.id.albumArt, "setBackgroundResource", 0);
            contentView.setImageViewResource(R.id.albumArt, R.drawable.loader_animation);
            contentView.setTextViewText(R.id.radioStation, mContext.getResources().getString(R.string.loading_dot_dot_dot));
            contentView.setTextViewText(R.id.artistSong, "");
        } else if (currentState == State.PLAYING || currentState == State.CASTING_PLAYING) {
            contentView.setViewVisibility(R.id.content, View.VISIBLE);

            // Prev/Next buttons
            PendingIntent nextPendingIntent, prevPendingIntent;
            // Previous/next are offered only with two or more streams; a single stream hides both
            // buttons.
            if (streamList.getStreams().size() > 1) {
                nextPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("PlayerService.NEXT"), 0);
                prevPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("PlayerService.PREVIOUS"), 0);

                contentView.setViewVisibility(R.id.next, View.VISIBLE);
                contentView.setViewVisibility(R.id.prev, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.next, nextPendingIntent);
                contentView.setOnClickPendingIntent(R.id.prev, prevPendingIntent);
            } else {
                contentView.setViewVisibility(R.id.next, View.GONE);
                contentView.setViewVisibility(R.id.prev, View.GONE);
            }

            // Set main button
            PendingIntent playPausePendingIntent;
            if (isOnDemand) {
                playPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("PlayerService.PAUSE"), 0);
                contentView.setImageViewResource(R.id.playpause, android.R.drawable.ic_media_pause);
                contentView.setOnClickPendingIntent(R.id.playpause, playPausePendingIntent);
            } else {
                playPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("PlayerService.STOP"), 0);
                contentView.setImageViewResource(R.id.playpause, android.R.drawable.ic_media_pause);
                contentView.setOnClickPendingIntent(R.id.playpause, playPausePendingIntent);
            }

            // Close button
            contentView.setOnClickPendingIntent(R.id.close, closeServicePendingIntent);

            contentView.setViewVisibility(R.id.buttons, View.VISIBLE);

            if (notificationImage != null) {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", R.color.white);
                contentView.setImageViewBitmap(R.id.albumArt, notificationImage);
            } else {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", 0);
                contentView.setImageViewResource(R.id.albumArt, R.drawable.fallback_player);
            }

            // Radio station name

            contentView.setTextViewText(R.id.radioStation, getNameFromCurrent());

            // Artist/song
            PlayableItem currentPlayableItem = streamModel.getCurrentPlayableItem();
            if (currentPlayableItem != null) {
                // For a live radio station the second line shows the song title while the song is
                // still running and the program name once its run time has passed; anything else
                // shows the item's name.
                if (currentStream != null && currentStream.getType() == Stream.Type.LIVE && currentPlayableItem instanceof RadioStation) {
                    RadioStation currentStation = (RadioStation) currentPlayableItem;
                    contentView.setTextViewText(R.id.artistSong,
                            songHasFinished(currentStation)? currentStation.getCurrentProgram().getProgramName() : currentStation.getCurrentSong().getTitle());
                } else {
                    // On-demand sections
                    contentView.setTextViewText(R.id.artistSong, currentPlayableItem.getName());
                }
            }
        } else {
            // In the non-playing branch the second line is the current song title for a radio
            // station and stays empty for any other item.
            String subTitle = "";
            PlayableItem currentPlayableItem = streamModel.getCurrentPlayableItem();
            if (currentPlayableItem instanceof RadioStation) {
                RadioStation currentStation = (RadioStation) currentPlayableItem;
                SongItem currentSong = currentStation.getCurrentSong();
                subTitle = currentSong.getTitle();
            }
            Intent playIntent = isOnDemand ? new Intent("PlayerService.RESUME") : new Intent("PlayerService.PLAY");
            DataHolder.getInstance().save("com.ixsavel.radio.player.StreamData", streamList);
            PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            contentView.setViewVisibility(R.id.content, View.VISIBLE);
            contentView.setViewVisibility(R.id.loading, View.GONE); // Hides the loading view

            contentView.setTextViewText(R.id.artistSong, subTitle);

            // Set main button
            contentView.setImageViewResource(R.id.playpause, android.R.drawable.ic_media_play);
            contentView.setOnClickPendingIntent(R.id.playpause, playPausePendingIntent);

            // Close button
            contentView.setOnClickPendingIntent(R.id.close, closeServicePendingIntent);

            contentView.setViewVisibility(R.id.buttons, View.VISIBLE);

            contentView.setTextViewText(R.id.radioStation, getNameFromCurrent());

            if (mLastBitmap != null) {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", R.color.white);
                contentView.setImageViewBitmap(R.id.albumArt, mLastBitmap);
            } else {
                contentView.setInt(R.id.albumArt, "setBackgroundResource", 0);
                // The placeholder is decoded to a bitmap here, whereas the compact view sets it as
                // a resource.
                contentView.setImageViewBitmap(R.id.albumArt, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.fallback_player));
            }
        }
        return contentView;
    }

    /**
     * Retry sends PLAY with the stream list saved in DataHolder first, the same hand-off the
     * paused layouts use; close sends QUIT.
     */
    public void createAndAddErrorView(StreamList streamList, Notification notification) {
        Intent playIntent = new Intent("PlayerService.PLAY");
        DataHolder.getInstance().save("com.ixsavel.radio.player.StreamData", streamList);
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(mContext, 0, playIntent, 0);

        Intent closeServiceIntent = new Intent("PlayerService.QUIT");
        PendingIntent closeServicePendingIntent = PendingIntent.getBroadcast(mContext, 0, closeServiceIntent, 0);

        RemoteViews contentView = new RemoteViews(mPackageName, R.layout.notification_error_view);
        contentView.setImageViewResource(R.id.albumArt, R.drawable.error_animation);
        contentView.setTextViewText(R.id.errorMessage, mContext.getString(R.string.service_notification_error_message));
        contentView.setOnClickPendingIntent(R.id.errorRetry, playPausePendingIntent);
        contentView.setOnClickPendingIntent(R.id.close, closeServicePendingIntent);

        notification.contentView = contentView;
    }
    /**
     * Picks the art identifier later expanded into a URL by loadImage. It returns an empty string
     * when the model has no items or no current item, or when a station's current song has
     * finished. A running song uses the program logo. Any other item is cast to ProgramItem, which
     * is then a precondition. Its art is the program image if non-empty, else the model category's
     * program logo, else the item's own category logo.
     */
    public String getImageNameFromCurrent() {
        String imageName = "";

        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        if (streamModel.hasPlayableItems()) {
            if (streamModel.getCurrentPlayableItem() != null) {
                PlayableItem currentPlayableItem = streamModel.getCurrentPlayableItem();
                if (currentPlayableItem instanceof RadioStation) {
                    RadioStation currentStation = (RadioStation) currentPlayableItem;
                    if (!songHasFinished(currentStation)) {
                        imageName = currentStation.getCurrentProgram().getProgramLogo();
                    }
                } else {
                    ProgramItem programItem = (ProgramItem) currentPlayableItem;
                    imageName = TextUtils.isEmpty(programItem.getProgramImage()) ?
                            (streamModel.getCategory() != null ? streamModel.getCategory().getProgramLogo() : programItem.getCategoryLogo()) :
                            programItem.getProgramImage();
                }
            }
        }

        return imageName;
    }

    /**
     * Top-line text for the expanded view. A station shows the program name once the current song
     * has finished and the song artist before that. Any other item shows the category's station
     * name, or the item name when no category is set. It returns an empty string when there are no
     * items or no current item.
     */
    public String getNameFromCurrent() {
        String name = "";
        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        if (streamModel.hasPlayableItems()) {
            if (streamModel.getCurrentPlayableItem() != null) {
                PlayableItem currentPlayableItem = streamModel.getCurrentPlayableItem();
                if (currentPlayableItem instanceof RadioStation) {
                    RadioStation currentStation = (RadioStation) currentPlayableItem;
                    name = songHasFinished(currentStation) ?
                            currentStation.getCurrentProgram().getProgramName() :
                            currentStation.getCurrentSong().getArtist();
                } else {
                    Category currentCategory = streamModel.getCategory();
                    if (currentCategory != null) {
                        name = currentCategory.getStationName();
                    } else {
                        name = currentPlayableItem.getName();
                    }
                }
            }
        }
        return name;
    }

    /**
     * The list must be stored before the task starts, because the task's callbacks read
     * mStreamList and not a parameter; the execute argument is not used.
     */
    public void loadNotificationImageAndRebuild(StreamList streamList) {
        mStreamList = streamList;
        new loadImage().execute("");

    }

    /**
     * Takes a RemoteControlClient PLAYSTATE_* value and applies it to the most recently registered
     * client; before any lock-screen update it does nothing.
     */
    public void setControlState(int playstate) {
        if (mRemoteControlClient != null) {
            mRemoteControlClient.setPlaybackState(playstate);
        }
    }

    public boolean hasClientControl() {
        return mRemoteControlClient != null;
    }

    /**
     * Fetches album art for the current item on a background thread, then on the main thread
     * stores it in mLastBitmap and rebuilds the notification and lock screen with it.
     */
    private class loadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // fetch the notification image
            Bitmap bitmap = null;
            String imageUrl = getImageNameFromCurrent();
            // The art size in pixels is divided by the loader's scale factor and truncated, e.g.
            // 300 px at a factor of 1.5 gives 200, and that size is requested for both width and
            // height.
            int size = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.player_service_albumart_size) / MtgImageLoader.getScaleFactor());
            imageUrl = MtgImageLoader.getCompleteImageUrl(imageUrl, size, size);

            try {
                URL url = new URL(imageUrl);
                URLConnection connection = url.openConnection();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which the callbacks treat
                // like missing art.
                bitmap = BitmapFactory.decodeStream(input);

            } catch (IOException e) {
                // connection error
                mListener.onPlayerImageLoaded(createNotification(mStreamList, null));
                createAndAddLockScreenPlayer();
                mLastBitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap here clears the remembered art, so later paused views show the
            // placeholder.
            mLastBitmap = bitmap;
            mListener.onPlayerImageLoaded(createNotification(mStreamList, bitmap));
            createAndAddLockScreenPlayer();
        }
    }

    /**
     * A song ends at its publish time plus its run length in seconds. For example, published at
     * 12:00:00 with a run length of 210 it ends at 12:03:30, so at 12:04:00 this returns true.
     * With no publish time, the end stays at a moment taken just after now, so the result is
     * false.
     */
    public boolean songHasFinished(RadioStation station) {
        long songRunLength = station.getCurrentSong().getRunLength(); //In seconds
        Calendar now =  Calendar.getInstance();
        Calendar  songCurrentEndTime =  Calendar.getInstance();
        if (station.getCurrentSong().getPublishedAt() != null) {
            songCurrentEndTime.setTime(station.getCurrentSong().getPublishedAt());
            songCurrentEndTime.add(Calendar.SECOND, (int) songRunLength);
        }

        return now.after(songCurrentEndTime);
    }

    /**
     * Current music-stream volume as a fraction of its maximum, e.g. 5 of 15 gives about 0.33,
     * normally in the range 0 to 1.
     */
    public float getDeviceVolume() {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (float) currentVolume / (float) maxVolume;
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}

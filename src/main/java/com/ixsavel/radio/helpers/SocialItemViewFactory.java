/*
 * Builds and fills Android timeline cards for social feed posts, artist info, song sharing and
 * editorial posts. The two public feed entry points both call one private builder. That builder
 * inflates a layout only when no view is passed in for reuse, then binds the author thumbnail,
 * network icon, formatted date, footer counters, content text and author names, plus the post
 * image for image posts. Views that can be reused have their visibility, alpha and translations
 * set on every bind, so values from an earlier item do not carry over. Editorial backgrounds and
 * the artist-info image fallback read the currently playing item from the application's stream
 * model, so the result depends on that shared state at bind time.
 */
package com.ixsavel.radio.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.dto.ArtistInfoContent;
import com.ixsavel.radio.dto.Editorial;
import com.ixsavel.radio.dto.PlayableItem;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SocialFeedItem;
import com.ixsavel.radio.dto.SocialNetwork;
import com.ixsavel.radio.enums.SolidBackground;
import com.ixsavel.radio.model.StreamModel;

import java.util.Calendar;
import java.util.Date;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class SocialItemViewFactory {

    private static final String TAG = "SocialItemViewFactory";

    private SocialItemViewFactory() {
    }

    /**
     * Delegates to the shared builder with ITEM_ARTIST; view is either a card to reuse or null to
     * inflate a new one.
     */
    public static View createArtistItemView(Context context, SocialFeedItem feedItemData, View view, boolean loadImage, PostViewType viewType) {
        return createSocialItemView(context, feedItemData, view, viewType, PostItemType.ITEM_ARTIST, loadImage);
    }

    /**
     * Editorial feed items go through the same builder with ITEM_EDITORIAL and loadImage set to
     * true.
     */
    public static View createEditorialItemView(Context context, SocialFeedItem feedItemData, View view, PostViewType viewType) {
        return createSocialItemView(context, feedItemData, view, viewType, PostItemType.ITEM_EDITORIAL, true);
    }

    /**
     * returns a social Item view. The view parameter may be null and in that
     * case it must be inflated according to the PostItemType;
     */
    private static View createSocialItemView(Context context, final SocialFeedItem feedItem, View socialItemView, PostViewType viewType, PostItemType type, boolean loadImage) {
        // When socialItemView is not null it is reused as-is, so the caller must pass a view
        // inflated from the layout that matches viewType, because the id lookups below assume
        // those children exist.
        Resources resources = context.getResources();

        if (socialItemView == null) {
            if (type == PostItemType.ITEM_ARTIST || type == PostItemType.ITEM_EDITORIAL) {
                // Artist and editorial items share the same two layouts, and viewType alone picks
                // the image or the text variant.
                if (viewType == PostViewType.POST_IMAGE) {
                    socialItemView = View.inflate(context, R.layout.artistfeed_imagepost, null);
                    Log.e(TAG, "INFLATING artist image post");
                } else if (viewType == PostViewType.POST_TEXT) {
                    socialItemView = View.inflate(context, R.layout.artistfeed_textpost, null);
                    Log.e(TAG, "INFLATING artist text post");
                }
            } else if (type == PostItemType.ITEM_EDITORIAL) {
                socialItemView = View.inflate(context, R.layout.editorial_post, null);
                Log.e(TAG, "INFLATING editorial post");
            }

        }

        //common elements changing depending on network
        socialItemView.setBackgroundResource(R.drawable.socialitem_post_background);
        // Each lookup relies on the inflated layout containing the id; a missing id returns null
        // and fails on its first use below.
        final TextView artistName = (TextView) socialItemView.findViewById(R.id.socialitem_artistname_text);
        final TextView artistUserName = (TextView) socialItemView.findViewById(R.id.socialitem_artistusername_text);
        final TextView dateTimePostText = (TextView) socialItemView.findViewById(R.id.socialitem_topview_date_text);
        final SimpleDraweeView artistThumbnail = (SimpleDraweeView) socialItemView.findViewById(R.id.socialitem_artist_thumbnail);
        final ImageView networkThumbnail = (ImageView) socialItemView.findViewById(R.id.socialitem_topview_network_icon);
        final TextView postContent = (TextView) socialItemView.findViewById(R.id.socialitem_artistcontent_text);
        RelativeLayout backgroundLayout = (RelativeLayout) socialItemView.findViewById(R.id.socialitem_timeline_post_layout);

        artistThumbnail.setImageURI(feedItem.getUserImageUrl());
        // The network's type string is mapped to a drawable id, and an unrecognised type gives 0.
        networkThumbnail.setImageResource(getSocialNetWorkIconFromString(feedItem.getNetwork().getType()));
        // Produces "day monthName year" from the post timestamp; see getPostDateString for the
        // month lookup.
        dateTimePostText.setText(getPostDateString(feedItem.getDateTimePosted(), resources));
        // Footer counters are styled per item type here, before the content and colours are set.
        configureFooterTextViews(context, socialItemView, feedItem, type);

        //configure post and header depending on type
        if (feedItem.getNetwork().equals(SocialNetwork.INSTAGRAM)) {
            postContent.setVisibility(View.GONE);
        } else {
            postContent.setVisibility(View.VISIBLE);
            // Html.fromHtml parses the markup, and toString keeps only the plain text, so tags and
            // entities become readable characters and any styling spans are dropped.
            postContent.setText(Html.fromHtml(feedItem.getContent()).toString());
        }

        // Artist cards get fixed theme colours. Editorial cards take the player bar colour of the
        // current station's skin.
        if (type == PostItemType.ITEM_ARTIST) {
            postContent.setTextColor(resources.getColor(R.color.backgroundMedium));
            backgroundLayout.setBackgroundResource(R.color.backgroundDark);
        } else if (type == PostItemType.ITEM_EDITORIAL) {
            postContent.setTextColor(resources.getColor(R.color.lightSubtle));
            StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
            if (streamModel.getCurrentPlayableItem() instanceof RadioStation) {
                RadioStation radio = (RadioStation) streamModel.getCurrentPlayableItem();
                // "#" is prepended because the skin stores bare hex digits, for example "1A2B3C"
                // becomes "#1A2B3C" for Color.parseColor. When the playing item is not a
                // RadioStation the background is not touched, so a reused view keeps its previous
                // colour.
                backgroundLayout.setBackgroundColor(Color.parseColor("#" + radio.getStationSkin().getPlayerBarColor()));
            }
        }
        
        // With a real name present, the name is the title and the handle is shown with "@", for
        // example "Band" and "@band". Otherwise the handle becomes the title and the username line
        // is hidden.
        if (!TextUtils.isEmpty(feedItem.getRealName())) {
            artistName.setText(feedItem.getRealName());
            artistUserName.setText("@" + feedItem.getArtistUser());
            artistUserName.setVisibility(View.VISIBLE);
        }else{
            artistName.setText(feedItem.getArtistUser());
            artistUserName.setVisibility(View.GONE);
        }
        
        // Only image posts load the post picture; the builder always passes true, so the remote
        // image URL is used.
        if (viewType == PostViewType.POST_IMAGE) {
            configureForImagePost(socialItemView, feedItem, true);
        }

        return socialItemView;
    }

    /**
     * Reuses the given view or inflates the artist-info layout, then binds name, excerpt, image,
     * year and location.
     */
    public static View createArtistInfoView(Context context, ArtistContent artistContent, View view) {

        if (view == null) {
            Log.e(TAG, "INFLATING artistInfo post");
            view = View.inflate(context, R.layout.artistinfo_post, null);
        }

        view.setBackgroundResource(R.drawable.socialitem_post_background);
        TextView artistName = (TextView) view.findViewById(R.id.artistinfo_name);
        TextView artistExcerpt = (TextView) view.findViewById(R.id.artistinfo_excerpt);
        SimpleDraweeView artistImage = (SimpleDraweeView) view.findViewById(R.id.artistinfo_image);
        TextView artistLocation = (TextView) view.findViewById(R.id.socialitem_artistinfo_location);
        TextView artistDate = (TextView) view.findViewById(R.id.socialitem_artistinfo_date);
        TextView dateLocationDivider = (TextView) view.findViewById(R.id.socialitem_artistinfo_dividertext);
        LinearLayout yearTermLayout = (LinearLayout) view.findViewById(R.id.artistinfo_yearterm);

        // getArtistInfoContent is used without a null check here, so callers must supply artist
        // info.
        ArtistInfoContent artistInfoContent = artistContent.getArtistInfoContent();

        artistName.setText(artistContent.getArtist());
        artistExcerpt.setText(artistInfoContent.getExcerpt());

        // Alpha and vertical offsets are set back to their defaults because a reused view may
        // carry changed values from earlier use.
        artistImage.setAlpha(1);
        artistName.setTranslationY(0);
        artistExcerpt.setTranslationY(0);
        yearTermLayout.setTranslationY(0);

        // Target pixel sizes passed to ImageUrlHelper so the completed URL asks for an image of
        // the card's image size.
        int width = context.getResources().getDimensionPixelSize(R.dimen.socialitem_artistinfo_image_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.socialitem_artistinfo_image_height);
        String url;
        // The first artist image is used only if the list is non-empty and that entry is
        // non-empty. Otherwise the current program logo is used, which is "" when nothing is
        // playing from a station. An empty result then falls through to the bundled fallback
        // drawable.
        if (!artistInfoContent.getImages().isEmpty() && !TextUtils.isEmpty(artistInfoContent.getImages().get(0))) {
            url = artistInfoContent.getImages().get(0);
        } else {
            //if there is none, fall back to the current radio program
            url = SocialItemViewFactory.getSocialItemImage();
        }

        if (!TextUtils.isEmpty(url)) {
            artistImage.setImageURI(ImageUrlHelper.getCompleteImageUrl(url, width, height));
        } else {
            //default image if none is found
            artistImage.setImageResource(R.drawable.fallback_player);

        }
        // Birthday takes priority over the start date. With neither, year stays "" and the date
        // text is cleared.
        Calendar calendar = Calendar.getInstance();
        String year = "";
        if (artistInfoContent.getBirthday() != null) {
            calendar.setTime(artistInfoContent.getBirthday());
            year = String.valueOf(calendar.get(Calendar.YEAR));
        } else if (artistInfoContent.getStarted() != null) {
            calendar.setTime(artistInfoContent.getStarted());
            year = String.valueOf(calendar.get(Calendar.YEAR));
        }

        artistDate.setText(year);
        artistLocation.setText(artistInfoContent.getLocation());

        //show or hide divider
        if (!TextUtils.isEmpty(artistInfoContent.getLocation()) && !TextUtils.isEmpty(year)) {
            dateLocationDivider.setVisibility(View.VISIBLE);
        } else {
            dateLocationDivider.setVisibility(View.GONE);
        }



        return view;
    }

    /**
     * Always inflates a fresh sharing layout; no view is reused here.
     */
    public static View createSocialSharingPostView(Context context, ArtistContent artistContent) {
        Log.e(TAG, "INFLATING social sharing post");
        View view = View.inflate(context, R.layout.socialsharing_post, null);

        view.setBackgroundResource(R.drawable.socialitem_post_background);
        SimpleDraweeView songImage = (SimpleDraweeView) view.findViewById(R.id.artistinfo_image);

        // Only "up" or "down" checks a radio button, and any other value leaves both unchecked.
        // The vote must be non-null because equals is called on it.
        String vote = artistContent.getVote();
        if (vote.equals("up")) {
            RadioButton like = (RadioButton) view.findViewById(R.id.socialsharing_like);
            like.setChecked(true);
        } else if (vote.equals("down")) {
            RadioButton dislike = (RadioButton) view.findViewById(R.id.socialsharing_dislike);
            dislike.setChecked(true);
        }

        songImage.setAlpha(1);

        int width = context.getResources().getDimensionPixelSize(R.dimen.socialitem_artistinfo_image_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.socialitem_artistinfo_image_height);
        String url;

        ArtistInfoContent artistInfoContent = artistContent.getArtistInfoContent();
        // Image priority is the song image, then the first artist image (a null artist info is
        // tolerated), else "". An empty first entry still reaches the fallback through the isEmpty
        // check below.
        if (!TextUtils.isEmpty(artistContent.getSongImage())) {
            url = artistContent.getSongImage();
        } else if (artistInfoContent != null && !artistInfoContent.getImages().isEmpty()) {
            url = artistInfoContent.getImages().get(0);
        } else {
            url = "";
        }

        if (!TextUtils.isEmpty(url)) {
            songImage.setImageURI(ImageUrlHelper.getCompleteImageUrl(url, width, height));
        } else {
            //default image if none is found
            songImage.setImageResource(R.drawable.fallback_player);

        }

        return view;

    }

    /**
     * Reuses the sharing layout for editorials; the like flag is a string compared with "true" and
     * "false", and other values leave both buttons unchecked.
     */
    public static View createEditorialPostView(Context context, Editorial editorial) {
        Log.e(TAG, "INFLATING social sharing post");
        View view = View.inflate(context, R.layout.socialsharing_post, null);

        view.setBackgroundResource(R.drawable.socialitem_post_background);
        SimpleDraweeView songImage = (SimpleDraweeView) view.findViewById(R.id.artistinfo_image);

        String vote = editorial.getLike();
        if (vote.equals("true")) {
            RadioButton like = (RadioButton) view.findViewById(R.id.socialsharing_like);
            like.setChecked(true);
        } else if (vote.equals("false")) {
            RadioButton dislike = (RadioButton) view.findViewById(R.id.socialsharing_dislike);
            dislike.setChecked(true);
        }

        songImage.setAlpha(1);

        int width = context.getResources().getDimensionPixelSize(R.dimen.socialitem_artistinfo_image_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.socialitem_artistinfo_image_height);
        String url;

        // Editorials have a single image source; without one the bundled fallback drawable is
        // shown.
        if (!TextUtils.isEmpty(editorial.getImage())) {
            url = editorial.getImage();
        } else {
            url = "";
        }

        if (!TextUtils.isEmpty(url)) {
            songImage.setImageURI(ImageUrlHelper.getCompleteImageUrl(url, width, height));
        } else {
            //default image if none is found
            songImage.setImageResource(R.drawable.fallback_player);

        }
        return view;
    }

    /**
     * Returns the list logo of the current program when the playing item is a RadioStation,
     * otherwise "", which callers treat as "no image".
     */
    public static String getSocialItemImage() {
        StreamModel streamModel = MtgRadioApplication.getApplication().getStreamModel();
        PlayableItem item = streamModel.getCurrentPlayableItem();
        if (item instanceof RadioStation) {
            RadioStation radioStation = (RadioStation) item;
            return radioStation.getCurrentProgram().getListProgramLogo();
        }
        return "";
    }

    /*
     * loads the post image, or shows a solid background picked from the content instead
     */
    public static void configureForImagePost(View view, SocialFeedItem feedItem, boolean loadImage) {
        // With loadImage false, no network image is requested; SolidBackground picks a colour
        // drawable based on the post content instead.
        SimpleDraweeView postImage = (SimpleDraweeView) view.findViewById(R.id.socialitem_post_imageview);
        if (loadImage) {
            postImage.setImageURI(feedItem.getImageUrl());
        } else {
            postImage.setImageResource(SolidBackground.getRandomBackground(feedItem.getContent()).getSolidRes());
        }
    }

    /**
     * Sets the raw content string, without the HTML-to-text step the builder applies.
     */
    private static void configureForTextPost(View view, SocialFeedItem feedItem, Context context) {
        TextView textPost = (TextView) view.findViewById(R.id.socialitem_artistcontent_text);
        textPost.setText(feedItem.getContent());
    }

    /*
     * configure like/ RT, time, retweets, comments etc
     */
    private static void configureFooterTextViews(Context context, View socialItemView, SocialFeedItem feedItem, PostItemType type) {
        // Artist items get two-tone counters built with spans, while editorial items get plain
        // text in a single appearance.
        TextView likeTextView = (TextView) socialItemView.findViewById(R.id.socialitem_tweet_like_text);
        TextView commentTextView = (TextView) socialItemView.findViewById(R.id.socialitem_comment_favorite_text);
        Resources resources = context.getResources();
        if (type == PostItemType.ITEM_ARTIST) {
            String likeText;
            String commentText;

            // For Twitter the like slot shows the retweet count, and the comment slot is emptied
            // so a reused view shows no stale count.
            if (feedItem.getNetwork().equals(SocialNetwork.TWITTER)) {
                likeText = feedItem.getRetweetCount() + " " + resources.getString(R.string.retweets);

                //not really comments here, we only use this spot for retweets
                int likeCount = likeText.indexOf(" ");

                // likeCount is the index of the first space, which is the length of the number.
                // For "12 retweets" it is 2, so 0..2 ("12") is bright and 2..11 (" retweets") is
                // dark.
                SpannableString likeSpannable = new SpannableString(likeText);
                likeSpannable.setSpan(new TextAppearanceSpan(context, R.style.timeline_texthead_bright), 0, likeCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                likeSpannable.setSpan(new TextAppearanceSpan(context, R.style.timeline_textbody_dark), likeCount, likeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                likeTextView.setText(likeSpannable, TextView.BufferType.SPANNABLE);

                //no comments
                commentTextView.setText("");

            } else {
                likeText = feedItem.getLikeCount() + " " + resources.getString(R.string.likes);
                commentText = feedItem.getCommentsCount() + " " + resources.getString(R.string.comments);

                // Same split for likes and comments, for example "7 likes" gives index 1, so "7"
                // is styled bright and " likes" dark.
                int likeCount = likeText.indexOf(" ");
                int commentCount = commentText.indexOf(" ");

                //for each Textview extract the number and word, so we can assign a diff. appareance for them

                SpannableString likeSpannable = new SpannableString(likeText);
                likeSpannable.setSpan(new TextAppearanceSpan(context, R.style.timeline_texthead_bright), 0, likeCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                likeSpannable.setSpan(new TextAppearanceSpan(context, R.style.timeline_textbody_dark), likeCount, likeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                likeTextView.setText(likeSpannable, TextView.BufferType.SPANNABLE);

                SpannableString commentSpannable = new SpannableString(commentText);
                commentSpannable.setSpan(new TextAppearanceSpan(context, R.style.timeline_texthead_bright), 0, commentCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentSpannable.setSpan(new TextAppearanceSpan(context, R.style.timeline_textbody_dark), commentCount, commentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                commentTextView.setText(commentSpannable, TextView.BufferType.SPANNABLE);
            }
        } else if (type == PostItemType.ITEM_EDITORIAL) {
            // Editorial footers use one bright body style for the whole string, so no spans are
            // built.
            likeTextView.setTextAppearance(context, R.style.timeline_textbody_bright);
            commentTextView.setTextAppearance(context, R.style.timeline_textbody_bright);

            // As for artists, Twitter shows retweets in the like slot and clears the comment slot.
            if (feedItem.getNetwork().equals(SocialNetwork.TWITTER)) {
                String likeText = feedItem.getRetweetCount() + " " + resources.getString(R.string.retweets);
                likeTextView.setText(likeText);

                //not really comments here, we only use this spot for retweets
                commentTextView.setText("");

            } else {
                String likeText = feedItem.getLikeCount() + " " + resources.getString(R.string.likes);

                String commentText = feedItem.getCommentsCount() + " " + resources.getString(R.string.comments);

                likeTextView.setText(likeText);
                commentTextView.setText(commentText);
            }
        }
    }

    /*
     * translate a date from a feed item to timeline format
     */
    private static String getPostDateString(Date datePosted, Resources resources) {
        // Uses the default Calendar, so the date follows the device time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(datePosted);

        String[] monthNames = resources.getStringArray(R.array.timeline_months);
        // Calendar.MONTH is zero-based, so it indexes the months array directly, and the array
        // needs twelve entries. For example DATE 5 and MONTH 2 give "5", the third month name,
        // then the year.
        String dateTimePostString = cal.get(Calendar.DATE) + " " + monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
        return dateTimePostString;

    }

    /**
     * Compares the type string with each known network's type; returns 0 when none matches.
     */
    private static int getSocialNetWorkIconFromString(String string) {
        if (string.equals(SocialNetwork.FACEBOOK.getType())) {
            return R.drawable.logo_timeline_facebook;
        } else if (string.equals(SocialNetwork.TWITTER.getType())) {
            return R.drawable.logo_timeline_twitter;
        } else if (string.equals(SocialNetwork.INSTAGRAM.getType())) {
            return R.drawable.logo_timeline_instagram;
        } else if (string.equals(SocialNetwork.YOUTUBE.getType())) {
            return R.drawable.logo_timeline_youtube;
        }

        return 0;
    }

    /**
     * POST_IMAGE and POST_TEXT choose the feed layout in the builder, and POST_IMAGE also triggers
     * image loading.
     */
    public static enum PostViewType {
        POST_IMAGE,
        POST_TEXT,
        POST_ARTIST_INFO;

    }

    /**
     * Item kind decides the background, the content colour and whether footer counters get
     * two-tone spans.
     */
    private enum PostItemType {
        ITEM_ARTIST,
        ITEM_EDITORIAL;
    }

}

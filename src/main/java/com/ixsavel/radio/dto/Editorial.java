package com.ixsavel.radio.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "benchmark" block of the timeline: an editorial article that the listener can like or dislike
 * and share. Its only page is the sharing post built by SocialItemViewFactory.createEditorialPostView.
 */
public class Editorial extends SocialContent implements SocialNetworkFeed {

    private long id;
    private String title;
    private String image;
    private String like;
    private String shareMessage;
    private String shareUrl;

    /**
     * Reads a benchmark block: {"benchmark": {"id", "title", "image", "like"}, "share": {"message", "url"}}.
     * @param block the timeline block
     * @throws JSONException when the benchmark, its id or its title is missing
     */
    public Editorial(JSONObject block) throws JSONException {
        super(ContentType.EDITORIAL_BENCHMARK);
        JSONObject benchmark = block.getJSONObject("benchmark");
        id = benchmark.getLong("id");
        title = benchmark.getString("title");
        image = benchmark.isNull("image") ? "" : benchmark.getString("image");
        like = benchmark.isNull("like") ? "" : benchmark.getString("like");
        if (!block.isNull("share")) {
            JSONObject share = block.getJSONObject("share");
            shareMessage = share.getString("message");
            shareUrl = share.getString("url");
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /**
     * @return "true" when liked, "false" when disliked, otherwise not voted yet
     */
    public String getLike() {
        return like;
    }

    public void setLikes(String like) {
        this.like = like;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public SocialFeedItem getFeedItem(int index) {
        return null;
    }

    @Override
    public int getNbrFeedItems() {
        return 0;
    }

    @Override
    public boolean hasArtistInfo() {
        return false;
    }

    @Override
    public boolean hasSocialItems() {
        return false;
    }
}

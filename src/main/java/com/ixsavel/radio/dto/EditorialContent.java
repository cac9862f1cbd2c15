package com.ixsavel.radio.dto;

/**
 * This class represents a social content of type editorial.
 */
public class EditorialContent extends SocialContent implements SocialNetworkFeed {

    /**
     * The message which holds the description of this content.
     */
    private SocialFeedItem editorialPost;

    /**
     * Create a new instance of this class.
     */
    public EditorialContent( ) {
        super( SocialContent.ContentType.EDITORIAL );
    }

    /**
     * Sets the editorial post.
     * @param editorialPost The given post.
     */
    public void setEditorialPost( SocialFeedItem editorialPost ) {
        this.editorialPost = editorialPost;
    }

    /**
     * Returns the editorial post.
     * @return The editorial post.
     */
    public SocialFeedItem getEditorialPost() {
        return this.editorialPost;
    }

    @Override
    public boolean hasArtistInfo() {
        return false;
    }

    @Override
    public SocialFeedItem getFeedItem( int position ) {
        // An editorial holds a single post, so position is ignored and every index returns the
        // same item. It is null until setEditorialPost is called.
        return this.editorialPost;
    }

    @Override
    public int getNbrFeedItems() {
        return 1;
    }

    @Override
    public boolean hasSocialItems() {
        // Always true, even before a post has been set.
        return true;
    }
}

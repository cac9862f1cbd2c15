/*
 * Shows one feed as a card of horizontally paged posts: a vertical LinearLayout holds a custom
 * ViewPager with a circle page indicator beneath it. A private PagerAdapter maps pager positions
 * to pages: an optional artist-info page, a voting/sharing or editorial page, then one page per
 * feed item. When no other page claims a position, the adapter returns a shared RelativeLayout,
 * and the indicator's page-change callback fills it on demand. init wires adapter, pager and
 * indicator once during construction, and refresh later swaps in a new feed and repositions the
 * pager. Click, like, vote and share events are forwarded to listeners supplied by the caller,
 * tagged with the card's feed position.
 */
package com.ixsavel.radio.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.dto.Editorial;
import com.ixsavel.radio.dto.EditorialContent;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.dto.SocialFeedItem;
import com.ixsavel.radio.dto.SocialNetworkFeed;
import com.ixsavel.radio.helpers.SocialClickListener;
import com.ixsavel.radio.helpers.SocialItemViewFactory;
import com.ixsavel.radio.interfaces.ShareClickListener;
import com.ixsavel.radio.widgets.CustomViewPager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The pager is the first child and the indicator the second; refresh relies on that order when it
 * looks up the indicator by index.
 */
public class SocialFeedItemView extends LinearLayout {

    private static final String TAG = SocialFeedItemView.class.getSimpleName();
    /**
     * Created in init; it owns the page views and the overflow container read by the page-change
     * callback.
     */
    private SocialItemViewPagerAdapter mPagerAdapter;

    /**
     * Null when the view is built through the inflation constructors, which gives the adapter a
     * count of 0.
     */
    private SocialNetworkFeed mSocialNetworkFeed;
    private CustomViewPager mViewPager;
    private View.OnClickListener mOnClickListener;
    private ShareClickListener mOnSocialSharingListener;
    /**
     * Passed through to the like, dislike and vote callbacks so the listener can tell which card
     * was acted on.
     */
    private int mFeedPosition;

    /**
     * The fields are assigned before init because init hands them straight to the adapter; calling
     * init first would build an adapter with a null feed and null listeners.
     */
    public SocialFeedItemView(SocialNetworkFeed feed, Context context, View.OnClickListener onClickListener, ShareClickListener onShareClickListener, int position) {
        super(context);
        this.mOnClickListener = onClickListener;
        this.mOnSocialSharingListener = onShareClickListener;
        this.mSocialNetworkFeed = feed;
        this.mFeedPosition = position;
        init(context);
    }

    /**
     * Leaves the feed and listeners null, so the pager starts empty and the indicator hidden until
     * refresh supplies a feed.
     */
    public SocialFeedItemView(Context context) {
        super(context);
        init(context);
    }

    public SocialFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SocialFeedItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds both children and links them; the pager receives its adapter before the indicator is
     * attached to it.
     */
    private void init(final Context context) {
        mViewPager = new CustomViewPager(context);

        CirclePageIndicator pagerIndicator = new CirclePageIndicator(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);

        mPagerAdapter = new SocialItemViewPagerAdapter(mSocialNetworkFeed, mOnClickListener, mOnSocialSharingListener, context, mFeedPosition);
        int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.socialitem_margin_medium);

        mViewPager.setAdapter(mPagerAdapter);
        // With clipping off, the 30 px side padding lets the neighbouring pages show at the card's
        // edges; these paddings are raw pixels, not scaled by density.
        mViewPager.setClipToPadding(false);
        mViewPager.setPadding(30, 0, 30, 0);
        // Keep one page on each side of the current page alive
        mViewPager.setOffscreenPageLimit(1);

        // The pager gets a fixed height from a dimension resource instead of wrapping its pages.
        int pagerHeight = context.getResources().getDimensionPixelSize(R.dimen.socialitem_pager_height);
        LayoutParams pagerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                pagerHeight);

        // Add margin to layout params instead of directly to the view pager
        pagerLayoutParams.setMargins(0, 0, 0, bottomMargin);

        mViewPager.setLayoutParams(pagerLayoutParams);

        // Scales the dp values below to pixels, giving a 2 dp dot radius and a 1 dp stroke.
        final float density = getResources().getDisplayMetrics().density;
        //Set circle indicator radius
        pagerIndicator.setViewPager(mViewPager);
        pagerIndicator.setRadius(2.0F * density);
        // ARGB colours: a near-white unselected dot, a translucent dark selected dot and a fully
        // transparent stroke.
        pagerIndicator.setPageColor(0xfffbfbfb);
        pagerIndicator.setFillColor(0xA0272727);
        pagerIndicator.setStrokeColor(0x00000000);
        pagerIndicator.setStrokeWidth(1 * density);
        pagerIndicator.setStrokeColor(0x00000000);
        pagerIndicator.setStrokeWidth(1.0f * density);
        // With snap on, the filled dot jumps from page to page instead of sliding along with the
        // scroll.
        pagerIndicator.setSnap(true);

        // A single page needs no dots; with a null feed the count is 0, so the indicator is hidden
        // as well.
        if (mPagerAdapter.getCount() > 1) {
            pagerIndicator.setVisibility(VISIBLE);
        } else {
            pagerIndicator.setVisibility(GONE);
        }

        LayoutParams indicatorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        pagerIndicator.setLayoutParams(indicatorLayoutParams);

        Log.d(TAG,"On init");

        // A feed with artist info opens on page 1 (the voting/sharing page) rather than the info
        // page; pager and indicator are both set so the dots match, and no scroll animation runs.
        if (mSocialNetworkFeed != null && mSocialNetworkFeed.hasArtistInfo()) {
            pagerIndicator.setCurrentItem(1);
            mViewPager.setCurrentItem(1, false);
        } else {
            pagerIndicator.setCurrentItem(0);
            mViewPager.setCurrentItem(0, false);
        }

        // set onPageChangeListener to CirclePageIndicator so we can also get triggered by circlepi
        // scrolling.
        pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Fills the adapter's overflow container once the user reaches it. The feed index is
            // the position minus one when artist info exists. Example: an artist feed with 4 items
            // and page 2 selected gives index 1; if the container is still empty, post 1 is built
            // and inserted. Selecting page 1 of a feed with at least 3 items gives index 0 plus 1,
            // so post 1 again. Any other selection returns without building anything.
            @Override
            public void onPageSelected(int position) {
                // post consume here just in case we have more than 3 pages
                int currentPagerPosition = position;
                Context postContext = getContext();
                // The same RelativeLayout instance that instantiateItem returns for positions no
                // other page claims.
                RelativeLayout cachedParent = mPagerAdapter.getOverflowCachedView();
                int mSocialNetworkFeedIndex =
                        (currentPagerPosition > 0 && mSocialNetworkFeed.hasArtistInfo()) ?
                                currentPagerPosition - 1 : currentPagerPosition;
                boolean firstTimeFirstPage =
                        currentPagerPosition == 2 && cachedParent.getChildCount() == 0;
                boolean firstTimeSecondPage =
                        currentPagerPosition == 1 && mSocialNetworkFeed.getNbrFeedItems() >= 3;
                if (!firstTimeSecondPage && !firstTimeFirstPage) {
                    return;
                }

                // No convert view is passed, so each call inflates a new post; it goes in at child
                // index 0 of the container.
                View overflowView = mPagerAdapter.makeSocialPost(postContext,
                        mSocialNetworkFeedIndex + (firstTimeSecondPage ? 1 : 0), null);
                if (cachedParent != null) {
                    cachedParent.addView(overflowView, 0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        }
        );

        addView(mViewPager);
        addView(pagerIndicator, indicatorLayoutParams);
    }

    /**
     * The argument must not be null, because equals is called on it. An equal feed changes
     * nothing. Otherwise setData triggers notifyDataSetChanged, and because getItemPosition
     * returns POSITION_NONE every page is rebuilt; the pager then jumps to the same start page
     * init picks.
     */
    public void refresh(SocialNetworkFeed socialNetworkFeed) {
        if (!socialNetworkFeed.equals(mSocialNetworkFeed)) {
            mSocialNetworkFeed = socialNetworkFeed;
            mPagerAdapter.setData(socialNetworkFeed);
            if (mSocialNetworkFeed.hasArtistInfo()) {
                mViewPager.setCurrentItem(1, false);
            } else {
                mViewPager.setCurrentItem(0, false);
            }
            // The second child is the indicator added in init. Here it is hidden when the feed has
            // no social items, instead of by page count as in init.
            if(getChildCount() == 2) {
                if (!mSocialNetworkFeed.hasSocialItems()) {
                    getChildAt(1).setVisibility(GONE);
                } else {
                    getChildAt(1).setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Maps positions to page views. Position 0 is the artist-info page when artist info exists,
     * and the voting/sharing page follows it. From position 2 onward the pages show feed items.
     * The views for feed items 0 and 1 are kept in small per-type caches and passed back to the
     * view factory for reuse.
     */
    private static class SocialItemViewPagerAdapter extends PagerAdapter {

        private static final String TAG = SocialItemViewPagerAdapter.class.getSimpleName();
        private final ShareClickListener mSocialSharingListener;
        private SocialNetworkFeed mSocialNetworkFeed;
        /**
         * Two 1x1 anchor layouts used by the artist-info page: the expanded one pins the text
         * anchor to the top with a margin, the default one aligns it to the bottom of the artist
         * image. Swapping them moves the text block.
         */
        private final RelativeLayout.LayoutParams mExpandedAnchorLayoutParams = new RelativeLayout.LayoutParams(1, 1);
        private final RelativeLayout.LayoutParams mDefaultAnchorLayoutParams = new RelativeLayout.LayoutParams(1, 1);
        private final View.OnClickListener mOnClickListener;
        /**
         * Tracks the single artist-info page; the click listener toggles it and
         * resetArtistInfoView clears it.
         */
        private boolean isArtistInfoExpanded = false;
        /**
         * Slots 0 and 1 hold the last image post built for feed items 0 and 1; the text cache
         * below does the same for text posts.
         */
        private View[] mImagePostViewCache = new View[2];
        private View[] mTextPostViewCache = new View[2];
        /**
         * Reused as the convert view the next time the artist-info page is instantiated.
         */
        private View mArtistInfoViewCache = null;
        /**
         * Shared placeholder page; emptied whenever it is instantiated and filled by the
         * page-change callback in the outer view.
         */
        private RelativeLayout mOverflowCachedView;
        private int mItemPosition;

        /**
         * A rule value of -1 is RelativeLayout.TRUE for the boolean rules added here.
         */
        private SocialItemViewPagerAdapter(SocialNetworkFeed socialNetworkFeed, View.OnClickListener clickListener, ShareClickListener socialSharingListener, Context context, int itemPosition) {
            this.mSocialNetworkFeed = socialNetworkFeed;
            this.mOnClickListener = clickListener;
            this.mSocialSharingListener = socialSharingListener;
            this.mItemPosition = itemPosition;
            RelativeLayout.LayoutParams overFlowcachedViewLayoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            overFlowcachedViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            mOverflowCachedView = new RelativeLayout(context);
            mOverflowCachedView.setLayoutParams(overFlowcachedViewLayoutParams);

            mExpandedAnchorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            mExpandedAnchorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            int artistInfoTopMargin =
                    context.getResources().getDimensionPixelSize(R.dimen.socialitem_artistinfo_top_margin);
            mExpandedAnchorLayoutParams.setMargins(0, artistInfoTopMargin, 0, 0);

            // The default anchor refers to the artist image id, so it only has meaning inside the
            // artist-info layout.
            mDefaultAnchorLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.artistinfo_image);
            mDefaultAnchorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }

        public void setData(SocialNetworkFeed socialNetworkFeed) {
            mSocialNetworkFeed = socialNetworkFeed;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Example: an artist feed with 3 items counts 1 + 3 = 4 pages. A feed with neither
            // artist info nor items counts 1, a page that tells the user nothing was found.
            if (mSocialNetworkFeed == null) {
                return 0;
            }
            int numOfItems = mSocialNetworkFeed.hasArtistInfo() ? 1 : 0;

            if (mSocialNetworkFeed.hasSocialItems()) {
                numOfItems += mSocialNetworkFeed.getNbrFeedItems();
            } else {
                numOfItems += 1; // one extra position just for letting user know that no social items found
            }
            return numOfItems;
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Positions 0 and 1 keep their number and later positions drop by 2; position 4 maps
            // to feed item 2.
            int feedItemIndex = position > 1 ? position - 2 : position;

            //infoPost
            View itemView = null;
            // Reuses the previous artist-info view, and collapses it without animation if it was
            // left expanded.
            if (isInfoPost(position) && mSocialNetworkFeed instanceof ArtistContent) {
                View cachedView = mArtistInfoViewCache;
                itemView = SocialItemViewFactory.createArtistInfoView(container.getContext(), (ArtistContent) mSocialNetworkFeed, cachedView);
                itemView.setOnClickListener(artistInfoClickListener);
                if (isArtistInfoExpanded) {
                    resetArtistInfoView(itemView);
                }
                mArtistInfoViewCache = itemView;
            } else if (position == 0 && mSocialNetworkFeed instanceof Editorial) {
                final Editorial editorial = (Editorial) mSocialNetworkFeed;
                itemView = SocialItemViewFactory.createEditorialPostView(container.getContext(), editorial);
                final View pagerItem = itemView;
                itemView.findViewById(R.id.socialsharing_like).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSocialSharingListener.onLikeClick(editorial, pagerItem, R.id.socialsharing_like, mItemPosition);
                    }
                });
                itemView.findViewById(R.id.socialsharing_dislike).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSocialSharingListener.onDislikeClick(editorial, pagerItem, R.id.socialsharing_dislike, mItemPosition);
                    }
                });
                // Sharing needs both a message and a URL; if either is empty, the share button is
                // hidden instead of wired.
                if (!TextUtils.isEmpty(editorial.getShareMessage()) && !TextUtils.isEmpty(editorial.getShareUrl())) {
                    itemView.findViewById(R.id.socialsharing_share).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSocialSharingListener.onShareButtonClick(editorial.getShareMessage(), editorial.getShareUrl());
                        }
                    });
                } else {
                    itemView.findViewById(R.id.socialsharing_share).setVisibility(View.GONE);
                }
            } else if (isSocialSharingPost(position) && mSocialNetworkFeed instanceof ArtistContent) {
                final ArtistContent artistContent = (ArtistContent) mSocialNetworkFeed;
                itemView = SocialItemViewFactory.createSocialSharingPostView(container.getContext(), artistContent);
                final View pagerItem = itemView;
                itemView.findViewById(R.id.socialsharing_like).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSocialSharingListener.onVoteUpClick(artistContent, pagerItem, R.id.socialsharing_like, mItemPosition);
                    }
                });
                itemView.findViewById(R.id.socialsharing_dislike).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSocialSharingListener.onVoteDownClick(artistContent, pagerItem, R.id.socialsharing_dislike, mItemPosition);
                    }
                });
                if (!TextUtils.isEmpty(artistContent.getShareMessage()) && !TextUtils.isEmpty(artistContent.getShareUrl())) {
                    itemView.findViewById(R.id.socialsharing_share).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSocialSharingListener.onShareButtonClick(artistContent.getShareMessage(), artistContent.getShareUrl());
                        }
                    });
                } else {
                    itemView.findViewById(R.id.socialsharing_share).setVisibility(View.GONE);
                }
            } else if (position > 1 || mSocialNetworkFeed instanceof EditorialContent) {
                SocialItemViewFactory.PostViewType postType =
                        !TextUtils.isEmpty(mSocialNetworkFeed.getFeedItem(feedItemIndex).getImageUrl())
                                ? SocialItemViewFactory.PostViewType.POST_IMAGE
                                : SocialItemViewFactory.PostViewType.POST_TEXT;

                View cachedView = null;
                // Only feed indices 0 and 1 are cached, so other posts get a new view each time.
                if (0 <= feedItemIndex && feedItemIndex <= 1) {
                    if (postType == SocialItemViewFactory.PostViewType.POST_IMAGE) {
                        cachedView = mImagePostViewCache[feedItemIndex];
                    } else if (postType == SocialItemViewFactory.PostViewType.POST_TEXT) {
                        cachedView = mTextPostViewCache[feedItemIndex];
                    }
                }

                itemView = makeSocialPost(container.getContext(), feedItemIndex, cachedView);

                if (0 <= feedItemIndex && feedItemIndex <= 1) {
                    if (postType == SocialItemViewFactory.PostViewType.POST_IMAGE) {
                        mImagePostViewCache[feedItemIndex] = itemView;
                    } else if (postType == SocialItemViewFactory.PostViewType.POST_TEXT) {
                        mTextPostViewCache[feedItemIndex] = itemView;
                    }
                }
            } else {
                // Any position not claimed above gets the shared overflow container, emptied so
                // the page-change callback can refill it.
                mOverflowCachedView.removeAllViews();
                itemView = mOverflowCachedView;
            }

            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be destroyed and re-instantiated on notifyDataSetChanged, which
            // refresh depends on after a feed swap.
            return POSITION_NONE;
        }

        private boolean isInfoPost(int position) {
            return position == 0 && mSocialNetworkFeed.hasArtistInfo();
        }

        private boolean isSocialSharingPost(int position) {
            return (position == 1 && mSocialNetworkFeed.hasArtistInfo()) || (position == 0 && !mSocialNetworkFeed.hasArtistInfo());
        }

        public RelativeLayout getOverflowCachedView() {
            return mOverflowCachedView;
        }

        /**
         * Chooses the image or text layout from the image URL and the factory method from the
         * feed's content type. Any other content type yields null and the post gets no tag or
         * listener. Every post is tagged with the ARTIST tag type and its item URL for the shared
         * click listener.
         */
        protected View makeSocialPost(Context context, int index, View convertView) {
            SocialFeedItem mSocialFeedItem = mSocialNetworkFeed.getFeedItem(index);
            SocialItemViewFactory.PostViewType viewType =
                    !TextUtils.isEmpty(mSocialFeedItem.getImageUrl())
                            ? SocialItemViewFactory.PostViewType.POST_IMAGE
                            : SocialItemViewFactory.PostViewType.POST_TEXT;

            View postView = null;

            if (mSocialNetworkFeed.getContentType() == SocialContent.ContentType.ARTIST) {
                postView = SocialItemViewFactory.createArtistItemView(
                        context, mSocialFeedItem, convertView, true, viewType);
            } else if (mSocialNetworkFeed.getContentType() == SocialContent.ContentType.EDITORIAL) {
                postView =
                        SocialItemViewFactory.createEditorialItemView(context, mSocialFeedItem, convertView, viewType);
            }

            if (postView != null) {
                postView.setTag(new SocialClickListener.ViewTag(SocialClickListener.TagType.ARTIST,
                        mSocialFeedItem.getUrl()));
                postView.setOnClickListener(mOnClickListener);
            }

            return postView;
        }

        /**
         * Collapses without animation: four excerpt lines, the default anchor and a cleared flag.
         */
        private void resetArtistInfoView(View artistInfoView) {
            View artistInfoAnchor = artistInfoView.findViewById(R.id.artistinfo_textview_anchor);
            TextView artistExcerptText = (TextView) artistInfoView.findViewById(R.id.artistinfo_excerpt);
            artistExcerptText.setMaxLines(4);
            artistInfoAnchor.setLayoutParams(mDefaultAnchorLayoutParams);
            isArtistInfoExpanded = false;
        }

        /**
         * Toggles the artist-info page. Expanding shows up to 15 excerpt lines, fades the image to
         * 0.1 and slides the text up by the translation dimension. Collapsing restores full alpha,
         * slides the text down and limits the excerpt to 4 lines. When an animation ends, the
         * translations go back to 0 and the anchor layout is swapped, so the final position comes
         * from layout instead of from translation.
         */
        private final OnClickListener artistInfoClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                final View artistInfoAnchor = v.findViewById(R.id.artistinfo_textview_anchor);
                final ImageView artistImage = (ImageView) v.findViewById(R.id.artistinfo_image);
                final TextView artistExcerptText = (TextView) v.findViewById(R.id.artistinfo_excerpt);
                final TextView artistNameText = (TextView) v.findViewById(R.id.artistinfo_name);
                final LinearLayout yearTermLayout = (LinearLayout) v.findViewById(R.id.artistinfo_yearterm);
                final Resources resources = v.getResources();
                final float translationByDimen = resources.getDimensionPixelSize(R.dimen.socialitem_artistinfo_translation);

                // The flag flips as soon as the animation starts, not when it ends, so a second
                // tap during an animation starts the reverse toggle.
                if (isArtistInfoExpanded) {
                    artistImage.animate().alpha(1.0f);
                    artistExcerptText.animate().setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            artistInfoAnchor.setLayoutParams(mDefaultAnchorLayoutParams);
                            artistExcerptText.setTranslationY(0);
                            artistNameText.setTranslationY(0);
                            yearTermLayout.setTranslationY(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    }
                    );
                    // translationYBy is relative, so the text moves down by the dimension from
                    // wherever the previous animation left it.
                    artistExcerptText.animate().translationYBy(translationByDimen);
                    artistNameText.animate().translationYBy(translationByDimen);
                    yearTermLayout.animate().translationYBy(translationByDimen);
                    isArtistInfoExpanded = false;
                    artistExcerptText.setMaxLines(4);
                } else {
                    artistExcerptText.setMaxLines(15);
                    artistImage.animate().alpha(0.1f);
                    artistExcerptText.animate().setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            artistExcerptText.setTranslationY(0);
                            artistNameText.setTranslationY(0);
                            yearTermLayout.setTranslationY(0);
                            artistInfoAnchor.setLayoutParams(mExpandedAnchorLayoutParams);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    }
                    );
                    artistExcerptText.animate().translationYBy(-translationByDimen);
                    artistNameText.animate().translationYBy(-translationByDimen);
                    yearTermLayout.animate().translationYBy(-translationByDimen);
                    isArtistInfoExpanded = true;
                }
            }
        };
    }
}

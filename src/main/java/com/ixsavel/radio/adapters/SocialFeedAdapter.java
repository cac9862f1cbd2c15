/*
 * Backs a list of social feed rows from a SocialModel, turning each item into a header (icon,
 * artist or title text, time) above a content area holding one SocialFeedItemView. getItemViewType
 * maps the item's class to a ContentType ordinal, and getView turns that ordinal back into a
 * ContentType to pick a cell builder. Each builder first runs configureHeaderViews to inflate or
 * reuse a row and fill its header. The constructor registers the adapter as the model's change
 * listener, so model updates redraw the list. Recycled rows keep their SocialListItemHolder in the
 * view tag and their content view as the first child of contentHolder.
 */
package com.ixsavel.radio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsavel.radio.MtgRadioApplication;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.Ad;
import com.ixsavel.radio.dto.ArtistContent;
import com.ixsavel.radio.dto.Editorial;
import com.ixsavel.radio.dto.EditorialContent;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.dto.SocialContent;
import com.ixsavel.radio.dto.SocialNetworkFeed;
import com.ixsavel.radio.interfaces.ShareClickListener;
import com.ixsavel.radio.model.SocialModel;
import com.ixsavel.radio.model.StreamModel;
import com.ixsavel.radio.views.SocialFeedItemView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The type Social feed adapter.
 */
public class SocialFeedAdapter extends BaseAdapter implements SocialModel.OnSocialModelChangedListener {

    private final static String TAG = SocialFeedAdapter.class.getSimpleName();
    private final LayoutInflater mLayoutInflater;
    private final SocialModel mModel;
    private Context mContext;
    /**
     * Stream model taken from the application; configureHeaderViews reads its current playable
     * item to colour Editorial headers.
     */
    private StreamModel mStreamModel;
    private int adSiteIndex;
    private HashMap<Long, String> mStationMap;
    private View.OnClickListener mOnClickListener;
    private ShareClickListener mOnSocialSharingListener;


    /**
     * Instantiates a new Social feed adapter.
     *
     * @param context                the context
     * @param model                  the model
     * @param onClickListener        the on click listener
     * @param onSocialSharingListener the on social sharing listener
     */
    public SocialFeedAdapter(Context context, SocialModel model, View.OnClickListener onClickListener, ShareClickListener onSocialSharingListener) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mModel = model;
        // Registering here routes the model's change callbacks to onSocialModelChanged, which
        // refreshes the list.
        model.setOnChangedListener(this);
        mOnClickListener = onClickListener;
        mOnSocialSharingListener = onSocialSharingListener;
        mContext = context;
        adSiteIndex = 0;
        mStreamModel = MtgRadioApplication.getApplication().getStreamModel();
    }

    @Override
    public int getCount() {
        // A null model shows an empty list; with a count of zero, the list never calls getView or
        // getItemViewType, which read mModel without this check.
        if (mModel == null) return 0;
        return mModel.getCount();
    }

    @Override
    public Object getItem(int position) {
        if (mModel == null) return 0;
        return mModel.getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view;
        final SocialContent currContent = mModel.getItemAt(position);
        final int itemViewType = getItemViewType(position);
        // The ordinal from getItemViewType is turned back into the enum, so both methods rely on
        // the same ContentType order. For example, an Ad yields AD's ordinal, which has no case
        // here and goes to makeUnknownCell.
        SocialContent.ContentType type = SocialContent.ContentType.values()[itemViewType];
        switch (type) {
            case ARTIST:
                // The list hands back only a convertView of the same view type, so each builder
                // can rely on that row's holder and child view.
                view = makeSocialFeedCell(parent, (ArtistContent) currContent, convertView, position);
                break;
            case EDITORIAL:
                view = makeSocialFeedCell(parent, (EditorialContent) currContent, convertView, position);
                break;
            case EDITORIAL_BENCHMARK:
                view = makeEditorialFeedCell(parent, (Editorial) currContent, convertView, position);
                break;
            default:
                view = makeUnknownCell(currContent, convertView);
                break;
        }
        return view;
    }

    private View makeSocialFeedCell(final ViewGroup parent, final SocialNetworkFeed socialItem, View socialView, int position) {

        // Only ARTIST and EDITORIAL content fill the header here; getView routes no other type to
        // this method.
        if (socialItem.getContentType() == SocialContent.ContentType.ARTIST) {
            socialView = configureHeaderViews(socialView, (ArtistContent) socialItem, parent.getContext());
        } else if (socialItem.getContentType() == SocialContent.ContentType.EDITORIAL) {
            socialView = configureHeaderViews(socialView, (EditorialContent) socialItem, parent.getContext());
        }
        SocialListItemHolder holder = (SocialListItemHolder) socialView.getTag();

        // The content area's params are cast to LinearLayout.LayoutParams, so its parent must be a
        // LinearLayout; width fills the row and height wraps the content view.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentHolder.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // A recycled row already holds its SocialFeedItemView as child 0, which is detached,
        // refreshed with the new item and re-added. When contentHolder has no children,
        // getChildAt(0) returns null and a new view is built instead.
        SocialFeedItemView tvSocialItemContent = (SocialFeedItemView) holder.contentHolder.getChildAt(0);
        holder.contentHolder.removeAllViews();
        if (tvSocialItemContent != null) {
            tvSocialItemContent.refresh(socialItem);
            holder.contentHolder.addView(tvSocialItemContent);
        } else {
            // The position is given only at construction; later reuse passes just the item to
            // refresh.
            tvSocialItemContent = new SocialFeedItemView(socialItem, parent.getContext(), mOnClickListener, mOnSocialSharingListener, position);
            holder.contentHolder.addView(tvSocialItemContent);
        }
        // Re-applying the changed params makes the new size take effect.
        holder.contentHolder.setLayoutParams(params);

        return socialView;
    }

    private View makeEditorialFeedCell(final ViewGroup parent, final SocialNetworkFeed socialItem, View socialView, int position) {
        // Same steps as makeSocialFeedCell, but the item is always cast to Editorial and takes the
        // Editorial header branch.
        socialView = configureHeaderViews(socialView, (Editorial) socialItem, parent.getContext());

        SocialListItemHolder holder = (SocialListItemHolder) socialView.getTag();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentHolder.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        SocialFeedItemView tvSocialItemContent = (SocialFeedItemView) holder.contentHolder.getChildAt(0);
        holder.contentHolder.removeAllViews();
        if (tvSocialItemContent != null) {
            tvSocialItemContent.refresh(socialItem);
            holder.contentHolder.addView(tvSocialItemContent);
        } else {
            tvSocialItemContent = new SocialFeedItemView(socialItem, parent.getContext(), mOnClickListener, mOnSocialSharingListener, position);
            holder.contentHolder.addView(tvSocialItemContent);
        }
        holder.contentHolder.setLayoutParams(params);
        return socialView;
    }


    /**
     * Make unknown cell view.
     *
     * @param currContent the curr content
     * @param convertView the convert view
     * @return the view
     */
    private View makeUnknownCell(SocialContent currContent, View convertView) {
        // Unknown and Ad rows are plain text; the inflation here is what gives any recycled row of
        // these types its R.id.Text view.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.unknown_content_layout,
                    null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.Text);
        // Shows the UNKNOWN enum name followed by the item's toString, e.g. "UNKNOWN : " plus the
        // item's text.
        text.setText(SocialContent.ContentType.UNKNOWN + " : " + currContent.toString());
        return convertView;
    }

    /**
     * Configure header views view.
     *
     * @param convertView the convert view
     * @param socialFeed  the social content
     * @param c           the context
     * @return the view
     */
    public View configureHeaderViews(View convertView, SocialContent socialFeed, final Context c) {
        SocialListItemHolder holder;

        // A view without a tag has no holder, so it is treated like a fresh row and replaced by a
        // new inflation.
        if (convertView == null || convertView.getTag() == null) {

            convertView = mLayoutInflater.inflate(
                    R.layout.socialfeed_list_item, null);

            Log.e(TAG, "INFLATING List item");

            holder = new SocialListItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SocialListItemHolder) convertView.getTag();
        }

        // Times show as 24-hour HH:mm in the default time zone, e.g. a timestamp at 14:05 prints
        // "14:05". dd starts as the current time, so content matching none of the branches below
        // shows the current time.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date dd = new Date();
        // Bottom padding of contentHolder defaults to 0 and is set only for artist rows, so a
        // reused row drops padding left by an earlier artist item.
        int padding = 0;
        if (socialFeed instanceof ArtistContent) {
            ArtistContent artistFeed = (ArtistContent) socialFeed;
            holder.artistText.setText(artistFeed.getArtist());
            holder.songText.setText(artistFeed.getSong());
            dd = artistFeed.getPlayedTimeStamp();
            padding = c.getResources().getDimensionPixelSize(R.dimen.socialitem_margin_medium);

        } else if (socialFeed instanceof EditorialContent) {
            EditorialContent editorialCont = (EditorialContent) socialFeed;
            holder.artistText.setText("");
            holder.songText.setText(c.getResources().getString(R.string.timeline_header_from_studio));
            dd = editorialCont.getEditorialPost().getDateTimePosted();

        } else if (socialFeed instanceof Editorial) {
            Editorial editorialCont = (Editorial) socialFeed;
            holder.artistText.setText(editorialCont.getTitle());
            // Rows are recycled within one view type, so the white text colour and the header
            // background set here stay confined to Editorial rows.
            holder.artistText.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.songText.setText(c.getResources().getString(R.string.timeline_header_from_studio));
            dd = editorialCont.getBlockPublishDate();
        }

        if (socialFeed instanceof ArtistContent) {
            holder.coverArtImage.setImageResource(R.drawable.ic_music);
        } else if (socialFeed instanceof EditorialContent) {
            holder.coverArtImage.setImageResource(R.drawable.ic_editorial);
        } else if (socialFeed instanceof Editorial) {
            holder.coverArtImage.setImageResource(R.drawable.ic_editorial);
            // Editorial headers take the current station's player bar colour. The cast requires
            // the playing item to be a RadioStation, and the stored colour is hex digits without
            // '#', which is prepended before Color.parseColor.
            RadioStation station = (RadioStation) mStreamModel.getCurrentPlayableItem();
            holder.headerLayout.setBackgroundColor(Color.parseColor("#"+station.getStationSkin().getPlayerBarColor()));
        } else {
            holder.coverArtImage.setImageResource(R.drawable.ic_ad);
        }

        // The formatted time and padding are applied last, after every branch has set dd and
        // padding.
        String timeString = formatter.format(dd);
        holder.timeText.setText(timeString);
        holder.contentHolder.setPadding(0, 0, 0, padding);


        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per ContentType constant, matching the ordinals from
        // getItemViewType; the list needs every returned type to be below this count.
        return SocialContent.ContentType.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        // Checks run in order on the item's class; anything unmatched, including null, maps to
        // UNKNOWN.
        SocialContent item = mModel.getItemAt(position);
        if (item instanceof ArtistContent) {
            return SocialContent.ContentType.ARTIST.ordinal();
        } else if (item instanceof EditorialContent) {
            return SocialContent.ContentType.EDITORIAL.ordinal();
        } else if (item instanceof Editorial) {
            return SocialContent.ContentType.EDITORIAL_BENCHMARK.ordinal();
        } else if (item instanceof Ad) {
            return SocialContent.ContentType.AD.ordinal();
        }

        return SocialContent.ContentType.UNKNOWN.ordinal();
    }

    @Override
    public void onSocialModelChanged(boolean isFinished) {
        // isFinished is ignored, so every change, partial or final, redraws the list.
        notifyDataSetChanged();
    }


    /**
     * The type Social view item holder.
     */
    public static final class SocialListItemHolder {
        /**
         * Holds one row's header and content views and is stored in the row's tag;
         * ButterKnife.bind fills the fields from the ids below.
         */
        @BindView(R.id.socialfeed_item_content)
        public RelativeLayout contentHolder;
        @BindView(R.id.socialfeed_headeritem_layout)
        public RelativeLayout headerLayout;
        @BindView(R.id.socialfeed_header_coverart)
        public ImageView coverArtImage;
        @BindView(R.id.socialfeed_header_artist_text)
        public TextView artistText;
        @BindView(R.id.socialfeed_header_song_text)
        public TextView songText;
        @BindView(R.id.socialfeed_header_timestamp_text)
        public TextView timeText;

        /**
         * Instantiates a new Social view item holder.
         *
         * @param view the view
         */
        public SocialListItemHolder(View view) {
            // Binding fails if the view lacks any of the six ids.
            ButterKnife.bind(this, view);
        }
    }
}

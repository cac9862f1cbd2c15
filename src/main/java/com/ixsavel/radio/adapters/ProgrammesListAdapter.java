/*
 * Shows Category entries in a sticky-header list, with one of two row layouts chosen by the scope
 * fixed at construction. In the PODCAST scope rows show only a title and a square logo, and the
 * list keeps the order it arrived in. In other scopes onResponse sorts the list by title, ignoring
 * case, and then builds a background palette with one drawable per position, which getView
 * applies. Headers group rows by the first character of the title, and only the RADIOSTATION scope
 * draws visible header text.
 */
package com.ixsavel.radio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixsavel.radio.R;
import com.ixsavel.radio.dto.Category;
import com.ixsavel.radio.fragments.ProgramsListFragment;
import com.ixsavel.radio.helpers.ImageUrlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for ListView which displays the list of programs. Also acts as API response
 * listener.
 */
public class ProgrammesListAdapter extends MtgStickyHeadersBaseAdapter<Category> {

    /**
     * The current pair of alternating row backgrounds; the palette builder swaps which one goes on
     * even positions at the start of each new title letter.
     */
    private int firstColor = R.drawable.dark_list_item_selector, secondColor = R.drawable.light_list_item_selector;
    /**
     * Holds one background drawable id per position of mObjectList; getView in non-podcast scopes
     * indexes it by position.
     */
    private ArrayList<Integer> itemColorPalette;
    private ProgramsListFragment.Scope mScope;

    public ProgrammesListAdapter(ProgramsListFragment.Scope scope) {
        super();
        mScope = scope;
    }

    @Override
    public long getHeaderId(int position) {
        String programName = getItem(position).getTitle();
        if (programName != null && programName.length() > 0) {
            return programName.charAt(0);
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Null titles compare as empty strings and so sort first. Titles that differ only in case
     * compare equal, and because Collections.sort is stable they keep their incoming order.
     */
    public static Comparator<Category> alphabeticCategoryComparator = new Comparator<Category>() {
        @Override
        public int compare(Category category, Category t1) {
            String first = category.getTitle() == null ? "" : category.getTitle();
            String second = t1.getTitle() == null ? "" : t1.getTitle();
            return first.compareToIgnoreCase(second);
        }
    };

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // In any scope other than RADIOSTATION, an empty plain View is returned, so no header text
        // appears.
        if (mScope == ProgramsListFragment.Scope.RADIOSTATION) {
            HeaderViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stickyheaderslistview_header, null);
                vh = new HeaderViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (HeaderViewHolder) convertView.getTag();
            }
            String title = getItem(position).getTitle();
            // The header shows the first character of the title, or nothing for a null or empty
            // title, in line with the grouping done in getHeaderId.
            String text = "";
            if (title != null && title.length() > 0) {
                text = title.substring(0, 1);
            }
            vh.headerTextView.setText(text);
            return convertView;
        }
        return new View(parent.getContext());
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final ProgrammesListAdapter.ProgrammeHolder programmeHolder;
        final ProgrammesListAdapter.PodcastHolder podcastholder;
        final Category item = getItem(position);
        // mScope is set only in the constructor, so a recycled convertView always carries the
        // holder type of this same branch.
        if (mScope == ProgramsListFragment.Scope.PODCAST) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcastlist_list_item, null);
                podcastholder = new PodcastHolder(convertView);
                convertView.setTag(podcastholder);
            } else {
                podcastholder = (PodcastHolder) convertView.getTag();
            }
            podcastholder.programNameTextView.setText(item.getTitle());
            if (!TextUtils.isEmpty(item.getProgramLogo())) {
                // Both values read program_image_height, so the requested logo is square.
                int height = context.getResources().getDimensionPixelSize(R.dimen.program_image_height);
                int width = context.getResources().getDimensionPixelSize(R.dimen.program_image_height);
                String imageUrl = ImageUrlHelper.getCompleteImageUrl(item.getProgramLogo(), width, height);
                podcastholder.stationImageView.setImageURI(imageUrl);
            } else {
                // Passing null clears a logo left behind by the row's previous use.
                podcastholder.stationImageView.setImageURI((String) null);
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.programmelist_list_item, null);
                programmeHolder = new ProgrammeHolder(convertView);
                convertView.setTag(programmeHolder);
            } else {
                programmeHolder = (ProgrammeHolder) convertView.getTag();
            }
            String episodeText = parent.getContext().getResources().getString(R.string.episode_count_text);
            programmeHolder.programNameTextView.setText(item.getTitle());
            programmeHolder.programDescriptionTextView.setText(item.getDescription());
            // The count and the localized episode word are joined with a space; for example, 12
            // becomes "12 " followed by that word.
            programmeHolder.episodeCountTextView.setText(item.getNbrOfEpisodes() + " " + episodeText);
            if (!TextUtils.isEmpty(item.getStationLogo())) {
                String imageUrl = ImageUrlHelper.getImageUrl(item.getStationLogo(), ImageUrlHelper.getListIconSize());
                programmeHolder.stationImageView.setImageURI(imageUrl);
            } else {
                programmeHolder.stationImageView.setImageURI((String) null);
            }
            // The background is looked up by position, so the palette must already cover every
            // entry of the current list.
            convertView.setBackgroundResource(itemColorPalette.get(position));
        }
        return convertView;
    }

    public void sortAlphabetically() {
        // Sorts in place and redraws. Header ids and palette entries depend on position, so the
        // palette has to be rebuilt after any sort.
        Collections.sort(mObjectList, alphabeticCategoryComparator);
        notifyDataSetChanged();
    }

    /**
     * Every run of titles with the same first character starts on the dark selector and then
     * alternates within that run. For Alpha, Bravo, Bolt the result is dark, dark, light: at Bravo
     * i is 1, which is odd, so the pair is swapped and the odd slot picks dark. Leading rows with
     * empty titles match the initial empty letter and keep whatever pair the fields already hold.
     */
    public void generateItemBackgroundColorPalette() {
        itemColorPalette = new ArrayList<>();
        String lastHeaderLetter = "";
        for (int i = 0; i < mObjectList.size(); i++) {
            String title = mObjectList.get(i).getTitle();
            String letter = (title != null && title.length() > 0) ? title.substring(0, 1) : "";
            if (!lastHeaderLetter.equals(letter)) {  // ako je presao u sledece slovo, onda pravim prvu boju da bude druga, i obrnuto
                lastHeaderLetter = letter;
                if (i % 2 == 0) {
                    firstColor = R.drawable.dark_list_item_selector;
                    secondColor = R.drawable.light_list_item_selector;
                } else {
                    firstColor = R.drawable.light_list_item_selector;
                    secondColor = R.drawable.dark_list_item_selector;
                }
            }
            int colorId = (i % 2 == 0) ? firstColor : secondColor; // podela za izgradnju palete
            itemColorPalette.add(colorId);
        }
    }

    @Override
    public void onResponse(List<Category> objects) {
        // The base class handles the response first. Non-podcast scopes then sort before building
        // the palette, because the palette is indexed by the sorted positions.
        super.onResponse(objects);
        if (mScope != ProgramsListFragment.Scope.PODCAST) {
            sortAlphabetically();
            generateItemBackgroundColorPalette();
        }
    }

    public static class HeaderViewHolder {
        @BindView(R.id.stickyheaderslistview_header_textview)
        TextView headerTextView;

        HeaderViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    public static class ProgrammeHolder {
        @BindView(R.id.programmelist_textview_program_name)
        public TextView programNameTextView;
        @BindView(R.id.programmelist_textview_episodecount)
        public TextView episodeCountTextView;
        @BindView(R.id.programmelist_textview_program_description)
        public TextView programDescriptionTextView;
        @BindView(R.id.programmelist_imageview_station)
        public SimpleDraweeView stationImageView;

        ProgrammeHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Podcast rows use the same view ids as programme rows but bind only the name and the logo.
     */
    public static class PodcastHolder {
        @BindView(R.id.programmelist_textview_program_name)
        public TextView programNameTextView;
        @BindView(R.id.programmelist_imageview_station)
        public SimpleDraweeView stationImageView;

        PodcastHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}

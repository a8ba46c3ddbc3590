package com.e_i.presse.view.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.repository.content.object.BlockFooterItem;
import com.e_i.presse.repository.content.object.BlockHeaderItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;

import java.util.Date;

/**
 * Utils class for article information.
 */
public class ContentUtils {

    /**
     * Section names are matched with equals, so a match is exact and case-sensitive; a section
     * that differs only in case or accents is not recognized.
     */
    private static final String BRAND_CONTENT_SECTION = "Brand Content";
    private static final String EVENT_SECTION = "Evenements";
    private static final String EXPERT_STATEMENT_SECTION = "Paroles d'experts";


    //region PUBLIC METHODS

    /**
     * Retrieve the corresponding image id for the content.
     * @param content The content.
     * @return Return the corresponding image id.
     */
    public static int getMultimediaContentIcon(final ContentLight content){
        // A null content or any type other than the four listed falls through to 0, which is never
        // a valid Android resource id.
        if(content!=null) {
            switch (content.getType()) {
                case AUDIO:
                    return R.drawable.ic_podcast;
                case LIVE:
                    return R.drawable.ic_live;
                case VIDEO:
                    return R.drawable.ic_video;
                case GALLERY:
                    return R.drawable.ic_gallery;
                default:
                    break;
            }
        }
       return 0;
    }

    /**
     * Same mapping as getMultimediaContentIcon except VIDEO and GALLERY, which use the
     * content_type drawables. Null content or other types also return 0.
     */
    public static int getMultimediaContentNewIcon(final ContentLight content){
        if(content!=null) {
            switch (content.getType()) {
                case AUDIO:
                    return R.drawable.ic_podcast;
                case LIVE:
                    return R.drawable.ic_live;
                case VIDEO:
                    return R.drawable.ic_content_type_video;
                case GALLERY:
                    return R.drawable.ic_content_type_gallery;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Check if a content is a brand content.
     * @param keyword The keyword.
     * @return Return a boolean indicating if the keyword correspond to a brand content.
     */
    public static boolean isBrandContent(final Keyword keyword){
        // Returns false for a null keyword or an empty section. Otherwise it is an exact
        // comparison with BRAND_CONTENT_SECTION.
        return keyword!=null && !StringUtils.isEmpty(keyword.getSection()) && keyword.getSection().equals(BRAND_CONTENT_SECTION);
    }

    /**
     * Check if a content is an event.
     * @param keyword The keyword.
     * @return Return a boolean indicating if the keyword correspond to an event.
     */
    public static boolean isEvent(final Keyword keyword){
        return keyword!=null && !StringUtils.isEmpty(keyword.getSection()) && keyword.getSection().equals(EVENT_SECTION);
    }

    /**
     * Check if a content is an experts statement.
     * @param keyword The keyword.
     * @return Return a boolean indicating if the keyword correspond to an experts statement.
     */
    public static boolean isExpertsStatement(final Keyword keyword){
        return keyword!=null && !StringUtils.isEmpty(keyword.getSection()) && keyword.getSection().equals(EXPERT_STATEMENT_SECTION);
    }


    //endregion


    //region DIFF_UTILS

    public static final DiffUtil.ItemCallback<ItemBase> DIFF_CALLBACK = new DiffUtil.ItemCallback<ItemBase>() {

        // Item identity is whatever ItemBase.equals defines. DiffUtil only calls
        // areContentsTheSame for pairs that this method accepted.
        @Override
        public boolean areItemsTheSame(@NonNull final ItemBase oldItem, @NonNull final ItemBase newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull final ItemBase oldItem, @NonNull final ItemBase newItem) {

            // newItem is cast to the same type as oldItem. This relies on areItemsTheSame having
            // matched both items, so a pair of different types here would throw
            // ClassCastException.
            if (oldItem instanceof ContentItem) {
                final Date oldItemDate = ((ContentItem)oldItem).content.getDate();
                final Date newItemDate = ((ContentItem)newItem).content.getDate();

                // Contents are compared by date only. A null old date always counts as changed, so
                // that item is rebound on every diff.
                return oldItemDate != null && oldItemDate.equals(newItemDate);
            } else if (oldItem instanceof BlockHeaderItem) {
                final String oldItemTitle = ((BlockHeaderItem)oldItem).getTitle();
                final String newItemTitle = ((BlockHeaderItem)newItem).getTitle();

                // Same rule for headers: a null or empty title always counts as changed.
                return !StringUtils.isEmpty(oldItemTitle) && oldItemTitle.equals(newItemTitle);
            } else if (oldItem instanceof BlockFooterItem) {
                // Footers have no compared fields, so a matched footer is never rebound.
                return true;
            }

            // Any other ItemBase subtype always counts as changed.
            return false;
        }
    };

    //endregion
}

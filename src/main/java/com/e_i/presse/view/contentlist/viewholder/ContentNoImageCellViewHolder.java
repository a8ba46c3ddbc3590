/*
 * Content cell for a layout without a thumbnail. It overrides the image and content-type icon ids
 * to 0 and turns setImageView into a no-op. As a result, the read overlay, which the base class
 * updates inside setImageView, is never toggled for this cell.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.contenthistory.HistoryState;

public class ContentNoImageCellViewHolder extends ContentCellBaseViewHolder {
    public ContentNoImageCellViewHolder(View itemView, Listener listener) {
        super(itemView, listener);
    }

    @Override
    public void setImageView(String imageUrl, HistoryState contentHistoryState) {
        // nothing here, there is no image to show for this holder
    }

    @Override
    public int getImageViewId() {
        return 0;
    }

    /**
     * With a 0 id, the base class hides the icon only if a view is still found; otherwise
     * setContentTypeImageView does nothing.
     */
    @Override
    public int getContentTypeImageViewId() {
        return 0;
    }

    public static ContentNoImageCellViewHolder newInstance(ViewGroup parent, Listener listener) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_by_block_without_image);
        return new ContentNoImageCellViewHolder(view, listener);
    }
}

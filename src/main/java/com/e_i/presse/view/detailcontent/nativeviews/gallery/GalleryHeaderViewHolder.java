/*
 * Header row for a gallery. It reuses the shared native header layout, shows the gallery icon, and
 * adds an image counter. The counter is filled on bind and rescaled on zoom changes, both after
 * the base holder has done its part.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

import java.util.List;

class GalleryHeaderViewHolder extends NativeHeaderViewHolder {

    /**
     * Optional: the layout may lack counter_texview, so every use is null-checked.
     */
    private CustomTextView imageCounterTextView;

    private GalleryHeaderViewHolder(View itemView, Listener listener) {
        super(itemView, listener);

        // Made visible only here; the audio header inflates the same layout and does not touch
        // this view.
        imageCounterTextView = itemView.findViewById(R.id.counter_texview);
        if(imageCounterTextView != null) {
            imageCounterTextView.setVisibility(View.VISIBLE);
        }

        // Unlike the counter, the icon view is assumed present and is set without a null check.
        contentIconImageView = itemView.findViewById(R.id.content_icon_imageview);
        contentIconImageView.setImageDrawable(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_gallery_detail, itemView.getContext().getTheme()));
    }

    @Override
    public void bind(NativeContentDetailFragmentViewModel.NativeItem nativeItem, float zoomLevel) {
        super.bind(nativeItem, zoomLevel);
        // The counter is set only for a HeaderItem with at least one image; for example, five
        // images pass 5 to the contentdetail_label_image_counter format. Otherwise the text is
        // left as it was.
        if (nativeItem instanceof  NativeContentDetailFragmentViewModel.HeaderItem) {
            NativeContentDetailFragmentViewModel.HeaderItem headerItem = (NativeContentDetailFragmentViewModel.HeaderItem) nativeItem;
            List<Image> images = headerItem.images;
            if (images != null && images.size() > 0) {
                if(imageCounterTextView != null) {
                    imageCounterTextView.setText(String.format(itemView.getContext().getString(R.string.contentdetail_label_image_counter), headerItem.images.size()));
                }
            }
        }
    }

    /**
     * Runs the base zoom handling first, then rescales the counter text to the same zoom level
     * when the counter exists.
     */
    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        super.handleZoomLevelChange(zoomLevel);
        if(imageCounterTextView != null) {
            imageCounterTextView.setTextSizeWithZoom(zoomLevel);
        }
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new GalleryHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_item_layout), listener);
    }

}

/*
 * Binds the survey detail header on top of the base header binding. It hides the content icon and
 * shows an image counter when the header item carries images. When the item has no images it swaps
 * the image view for a spacer view. Zoom changes also resize the counter text, and instances come
 * from newInstance, which inflates the shared native header layout.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.View;
import android.view.ViewGroup;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

/**
 * Holder for the header item with an image
 */
class SurveyHeaderViewHolder extends NativeHeaderViewHolder {

    private CustomTextView imageCounterTextView;
    private View noImageSpacingView;

    /**
     * Private, so it is built only through newInstance; the content icon is found in this layout
     * and hidden from the start.
     */
    private SurveyHeaderViewHolder(View itemView, Listener listener) {
        super(itemView, listener);
        this.imageCounterTextView = itemView.findViewById(R.id.counter_texview);
        this.contentIconImageView = itemView.findViewById(R.id.content_icon_imageview);
        this.contentIconImageView.setVisibility(View.GONE);
        this.noImageSpacingView = itemView.findViewById(R.id.hack_view);
    }

    @Override
    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        // The cast assumes the item is a HeaderItem and throws ClassCastException otherwise; a
        // null item passes through and is handled by the null checks below.
        NativeContentDetailFragmentViewModel.HeaderItem headerItem = (NativeContentDetailFragmentViewModel.HeaderItem) item;

        // setup counter view
        if (imageCounterTextView != null) {
            if (headerItem != null && headerItem.images != null && headerItem.images.size() > 0) {
                imageCounterTextView.setVisibility(View.VISIBLE);
                final String label = itemView.getContext().getString(R.string.contentdetail_label_image_counter);
                // The resource string is used as a format pattern filled with the image count, for
                // example 3 for three images.
                final String final_label = String.format(label, headerItem.images.size());
                imageCounterTextView.setText(final_label);
            } else {
                imageCounterTextView.setVisibility(View.GONE);
            }
        }

        // setup image view
        if (this.imageView != null && headerItem != null && headerItem.images != null) {
            this.imageView.setVisibility(headerItem.images.isEmpty() ? View.GONE : View.VISIBLE);
            this.noImageSpacingView.setVisibility(headerItem.images.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        // Base zoom handling runs first, then the counter text follows the same zoom level.
        super.handleZoomLevelChange(zoomLevel);
        if (imageCounterTextView != null) {
            imageCounterTextView.setTextSizeWithZoom(zoomLevel);
        }
    }

    public static SurveyHeaderViewHolder newInstance(ViewGroup parent, Listener headerListener) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_item_layout);
        return new SurveyHeaderViewHolder(view, headerListener);
    }

}

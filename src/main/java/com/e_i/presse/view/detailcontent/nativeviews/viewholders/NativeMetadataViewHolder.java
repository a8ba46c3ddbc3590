/*
 * Shows an article's metadata line: the author, a formatted publication date and time, and a view
 * count shown only when it is above an app-wide minimum. Binding a metadata item fills the three
 * text views, and the zoom hook resizes all three of them.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.utils.DateToStringUtils;

public class NativeMetadataViewHolder extends NativeDefaultViewHolder {

    private final CustomTextView authorTextView;
    private final CustomTextView dateAndTimeTextView;
    private final CustomTextView numberOfViewsTextView;

    public NativeMetadataViewHolder(View itemView) {
        super(itemView);

        this.authorTextView = itemView.findViewById(R.id.author_textview);
        this.dateAndTimeTextView = itemView.findViewById(R.id.date_textview);
        this.numberOfViewsTextView = itemView.findViewById(R.id.number_of_views_textview);
    }

    private void displayContent(NativeContentDetailFragmentViewModel.MetadataItem metadataItem) {
        if (metadataItem != null) {

            if (!StringUtils.isEmpty(metadataItem.author)) {
                authorTextView.setText(metadataItem.author);
                authorTextView.setVisibility(View.VISIBLE);
            } else {
                // GONE collapses the author view when there is no author.
                authorTextView.setVisibility(View.GONE);
            }

            // The date is set without the emptiness check the author gets.
            dateAndTimeTextView.setText(DateToStringUtils.getDateWithMonthDayAndHour(metadataItem.publicationDate));
            setViewCount(metadataItem.numberOfViews);
        }
    }

    private void setViewCount(int numberOfViews) {
        // The test is strictly greater than. With a minimum of 100, a count of 100 hides the label
        // and 101 shows it.
        if (numberOfViews > ApplicationData.getMinimumNumberOfViews()) {

            // The localised string is a format pattern filled with the count, and the result is
            // prefixed with a dash.
            String numberOfViewsLabel = String.format(itemView.getContext().getString(R.string.content_label_number_of_views), numberOfViews);
            numberOfViewsTextView.setText("- " + numberOfViewsLabel);
            numberOfViewsTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, so the layout of the line stays the same when the
            // count is hidden.
            numberOfViewsTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        if (item instanceof NativeContentDetailFragmentViewModel.MetadataItem) {
            displayContent((NativeContentDetailFragmentViewModel.MetadataItem) item);
        }
    }

    /**
     * Runs from the base bind, before displayContent sets the text.
     */
    public void handleZoomLevelChange(float zoomLevel) {
        dateAndTimeTextView.setTextSizeWithZoom(zoomLevel);
        authorTextView.setTextSizeWithZoom(zoomLevel);
        numberOfViewsTextView.setTextSizeWithZoom(zoomLevel);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new NativeMetadataViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_metadata_item_layout));
    }

}

/*
 * Shows an article's stand-first text, hides the view when the text is empty, and scales the text
 * with the zoom level.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

public class NativeStandFirstViewHolder extends NativeDefaultViewHolder {

    private CustomTextView standFirstTextView;

    public NativeStandFirstViewHolder(View itemView) {
        super(itemView);

        this.standFirstTextView = itemView.findViewById(R.id.stand_first_textview);
    }

    private void displayContent(NativeContentDetailFragmentViewModel.StandFirstItem standFirstItem) {
        if (standFirstItem != null) {

            if (!StringUtils.isEmpty(standFirstItem.standFirst)) {
                standFirstTextView.setText(standFirstItem.standFirst);
                standFirstTextView.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the row's space when there is no stand-first.
                standFirstTextView.setVisibility(View.GONE);
            }
        }
    }

    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        // Items of other types leave the text as it was.
        if (item instanceof NativeContentDetailFragmentViewModel.StandFirstItem) {
            displayContent((NativeContentDetailFragmentViewModel.StandFirstItem) item);
        }
    }

    public void handleZoomLevelChange(float zoomLevel) {
        // The base hook is empty. Because the base bind calls this method first, the text size is
        // set before the new text.
        super.handleZoomLevelChange(zoomLevel);
        standFirstTextView.setTextSizeWithZoom(zoomLevel);
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new NativeStandFirstViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_standfirst_item_layout));
    }

}

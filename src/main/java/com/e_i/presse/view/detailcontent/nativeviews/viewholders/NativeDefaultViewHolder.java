/*
 * Base holder for the native detail list. Its bind applies the zoom level through a hook that
 * subclasses override, and its factory inflates the ad list layout as a plain row that binds no
 * content.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

public class NativeDefaultViewHolder extends RecyclerView.ViewHolder {

    public NativeDefaultViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        handleZoomLevelChange(zoomLevel);
    }

    /**
     * Subclasses override this to resize their text. The default ignores the zoom.
     */
    public void handleZoomLevelChange(float zoomLevel) {

    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new NativeDefaultViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_ad_layout));
    }

}

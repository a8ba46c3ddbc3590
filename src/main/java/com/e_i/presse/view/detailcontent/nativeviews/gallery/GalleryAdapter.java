/*
 * Builds the list adapter for a gallery detail screen on top of the shared native adapter. It
 * claims no view types of its own and creates a holder for each type it is handed, with a gallery
 * header that counts images.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

public class GalleryAdapter extends NativeAdapter {
    public GalleryAdapter(Listener listener, DfpAdLoaderHelper dfpAdLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, Provider provider) {
        super(listener, dfpAdLoaderHelper, taboolaLoaderHelper, provider);
    }

    /**
     * RecyclerView.INVALID_TYPE is returned for every item, so nothing gets a gallery-specific
     * type.
     */
    @Override
    public int getSpecificViewType(NativeContentDetailFragmentViewModel.NativeItem nativeItem, int dataRow) {
        //even header is handled in base adapter
        return RecyclerView.INVALID_TYPE;
    }

    /**
     * Type 0 gets the gallery header with this adapter as listener, and type 6 gets the metadata
     * holder. Every other value, unknown ones included, gets the default holder.
     */
    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: // header
                return GalleryHeaderViewHolder.newInstance(parent, this);
            case 6: // metadata
                return NativeMetadataViewHolder.newInstance(parent);
            default:
                return NativeDefaultViewHolder.newInstance(parent);
        }
    }
}

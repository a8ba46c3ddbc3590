/*
 * Creates the metadata row of a live detail screen by inflating the live metadata layout into the
 * shared native metadata view holder, which carries all the binding.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

class LiveMetadataViewHolder extends NativeMetadataViewHolder {

    public LiveMetadataViewHolder(View itemView) {
        super(itemView);
    }

    @NonNull
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new LiveMetadataViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.live_metadata_layout));
    }
}

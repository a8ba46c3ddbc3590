/*
 * Creates the header row of a live detail screen by inflating the live header layout and handing
 * it, with the listener, to the shared native header view holder, which does all the binding.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

class LiveHeaderViewHolder extends NativeHeaderViewHolder {

    private LiveHeaderViewHolder(@NonNull View itemView, @NonNull Listener listener) {
        super(itemView, listener);
    }

    @NonNull
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, @NonNull Listener listener) {
        return new LiveHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.live_header_item_layout),
                listener);
    }
}

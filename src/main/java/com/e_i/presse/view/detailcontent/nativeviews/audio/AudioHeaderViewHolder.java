/*
 * Header row for the audio detail list. It reuses the shared native header layout and holder and
 * only swaps the content icon for the player icon.
 */
package com.e_i.presse.view.detailcontent.nativeviews.audio;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

class AudioHeaderViewHolder extends NativeHeaderViewHolder {

    /**
     * The inflated layout must contain content_icon_imageview, since the drawable is set without a
     * null check. The drawable is resolved against the context's theme.
     */
    private AudioHeaderViewHolder(View itemView, Listener listener) {
        super(itemView, listener);
        contentIconImageView = itemView.findViewById(R.id.content_icon_imageview);
        contentIconImageView.setImageDrawable(ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.ic_player, itemView.getContext().getTheme()));
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new AudioHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_item_layout), listener);
    }
}

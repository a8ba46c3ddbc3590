/*
 * Header row for video content that reuses NativeHeaderViewHolder and only swaps the content icon
 * for the player drawable, resolved with the current theme.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;

class VideoHeaderViewHolder extends NativeHeaderViewHolder {

	private VideoHeaderViewHolder(View itemView, Listener listener) {
		super(itemView, listener);
		// Stores the icon view in the inherited field before setting its drawable.
		contentIconImageView = (ImageView) itemView.findViewById(R.id.content_icon_imageview);
		contentIconImageView.setImageDrawable(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_player, itemView.getContext().getTheme()));

	}

	public static RecyclerView.ViewHolder newInstance(ViewGroup parent, NativeHeaderViewHolder.Listener listener) {
		// Inflates the shared native header layout, so the video header differs from the base
		// header only by its icon.
		return new VideoHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_header_item_layout), listener);
	}

}

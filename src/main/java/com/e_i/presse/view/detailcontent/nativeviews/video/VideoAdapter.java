/*
 * Adapter for video detail screens that builds video rows on top of NativeAdapter. It creates a
 * header row with a player icon, a metadata row, and a default holder for any other type it is
 * asked to build, and passes itself to the header holder as that holder's listener.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

class VideoAdapter extends NativeAdapter implements NativeHeaderViewHolder.Listener {
	public VideoAdapter(NativeAdapter.Listener listener, DfpAdLoaderHelper adLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, NativeAdapter.Provider provider) {
		super(listener, adLoaderHelper, taboolaLoaderHelper, provider);
	}

	@Override
	public RecyclerView.ViewHolder getSpecificViewHolder(ViewGroup parent, int viewType) {
		// 0: header, 6: metadata
		switch (viewType) {
			case 0:
				// The header receives this adapter as its NativeHeaderViewHolder.Listener, so
				// header taps come back here.
				return VideoHeaderViewHolder.newInstance(parent, this);
			case 6:
				return NativeMetadataViewHolder.newInstance(parent);
			default:
				return NativeDefaultViewHolder.newInstance(parent);
		}
	}

	@Override
	public int getSpecificViewType(NativeContentDetailFragmentViewModel.NativeItem item, int position) {
		// Returns -1 for every item and position, so this method assigns no video-specific view
		// type to any item.
		return -1;
	}
}

/*
 * Detail screen for a single video, built on NativeContentDetailFragment. It supplies the video
 * view model and adapter, and forwards a tap on the header image to its Listener as
 * userHasClickedOnVideo with the current content.
 */
package com.e_i.presse.view.detailcontent.nativeviews.video;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

public class VideoDetailFragment extends NativeContentDetailFragment<VideoDetailFragment.Listener,
		VideoDetailFragmentViewModel> implements NativeAdapter.Listener {

	@Override
	public void userHasClickedOnHeaderImage() {
		// The content must be a Video here, otherwise the cast throws ClassCastException.
		if (listener != null && viewModel != null && viewModel.getContent() != null) {
			listener.userHasClickedOnVideo((Video) viewModel.getContent());
		}
	}

	@Override
	public VideoDetailFragmentViewModel createViewModel() {
		VideoDetailFragmentViewModel.Factory factory = new VideoDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getUserPath());
		// ViewModelProvider scoped to this fragment returns the instance already stored for it, so
		// the factory only runs when none exists yet.
		return new ViewModelProvider(this, factory).get(VideoDetailFragmentViewModel.class);
	}

	@Override
	public NativeAdapter getAdapter() {
		// Builds a new adapter on each call, with this fragment acting as both its listener and
		// its provider.
		return new VideoAdapter(this, getAdLoaderHelper(), getTaboolaLoaderHelper(), this);
	}

	public interface Listener extends ContentDetailFragmentListener {
		void userHasClickedOnVideo(ContentBase content);
	}
}

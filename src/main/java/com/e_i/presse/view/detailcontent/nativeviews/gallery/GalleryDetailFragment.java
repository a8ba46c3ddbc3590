/*
 * Shows one photo gallery in the native detail layout. A factory fed from the application builds
 * its view model, and a GalleryAdapter is created with the fragment as listener and provider. A
 * tap on the header image hands the content and its images to the fragment's listener.
 */
package com.e_i.presse.view.detailcontent.nativeviews.gallery;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

import java.util.List;

public class GalleryDetailFragment extends NativeContentDetailFragment<GalleryDetailFragment.Listener, GalleryDetailFragmentViewModel> implements NativeAdapter.Listener {

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnGallery(ContentBase content, List<Image> images);
    }

    /**
     * Skips the callback while the listener, view model or content is null. The images are read
     * from the same content object that is passed along, so the two always match.
     */
    @Override
    public void userHasClickedOnHeaderImage() {
        if (listener != null && viewModel != null && viewModel.getContent() != null) {
            ContentBase content = viewModel.getContent();
            listener.userHasClickedOnGallery(content,
                    content.getImages());
        }
    }

    @Override
    public GalleryDetailFragmentViewModel createViewModel() {
        GalleryDetailFragmentViewModel.Factory factory = new GalleryDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getUserPath());
        return new ViewModelProvider(this, factory).get(GalleryDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter() {
        return new GalleryAdapter(this, getAdLoaderHelper(), getTaboolaLoaderHelper(), this);
    }
}

/*
 * Shows an article in the web detail screen and adds two behaviours to WebContentDetailFragment:
 * links whose authority contains "mainImage" open the article's image gallery through the
 * listener, and the article counts toward view counting. Its view model comes from a factory that
 * receives the application together with this fragment's content, list, available width, user path
 * and tablet flag.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;

import java.util.List;

public class ArticleDetailFragment extends WebContentDetailFragment<ArticleDetailFragment.Listener, ArticleDetailFragmentViewModel> {

    private static final String MAIN_IMAGE_LINK_KEY = "mainImage";

    @Override
    public boolean hasHandledLink(Uri uri) {
        // This is a substring match, so any authority that contains the key qualifies. If the
        // listener or the loaded content is missing, the method returns false and the link is
        // reported as unhandled.
        if (listener != null && uri != null && !StringUtils.isEmpty(uri.getAuthority()) && uri.getAuthority().contains(MAIN_IMAGE_LINK_KEY)) {
            if (viewModel != null && viewModel.getContent() != null) {
                listener.userHasClickedOnGallery(viewModel.getContent(), viewModel.getContent().getImages());
                return true;
            }
        }
        return false;
    }

    @Override
    public ArticleDetailFragmentViewModel createViewModel() {
        ArticleDetailFragmentViewModel.Factory factory = new ArticleDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getAvailableWidth(), getUserPath(), deviceIsTablet());
        // The provider is scoped to this fragment and returns the existing instance across
        // configuration changes, so the factory only takes effect on first creation.
        return new ViewModelProvider(this, factory).get(ArticleDetailFragmentViewModel.class);
    }

    @Override
    public boolean shouldIncrementViewCount() {
        return true;
    }

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnGallery(ContentBase content, List<Image> images);
    }
}

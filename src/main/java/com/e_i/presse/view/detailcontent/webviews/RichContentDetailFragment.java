package com.e_i.presse.view.detailcontent.webviews;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeHtmlComponent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeImagesComponent;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.didomi.ConsentModuleWebInterface;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;

import java.util.List;

/**
 * Shows a RichContent in a web view, handles in-app links by their authority, and passes consent
 * choices from the page's consent module to the view model. The content must be a RichContent,
 * because component links cast it without a check.
 */
public class RichContentDetailFragment extends
        WebContentDetailFragment<RichContentDetailFragment.Listener, RichContentDetailFragmentViewModel> implements ConsentModuleWebInterface.ConsentModuleListener {

    // region Constants
    /**
     * Link for open gallery - We will open a gallery to view the main image
     */
    private static final String MAIN_IMAGE_LINK_KEY = "mainImage";

    /**
     * Link to a component - We will open its images in a gallery or its HTML in a viewer
     */
    private static final String COMPONENT_LINK_KEY = "component";

    /**
     * Link for open consent module
     */
    private static final String SHOW_NOTICE_KEY = "showNotice";

    // endregion

    @Override
    public boolean shouldIncrementViewCount() {
        // For rich content we should always increase the view count
        return true;
    }

    /**
     * Returning true consumes the link; returning false lets it be opened normally.
     */
    @Override
    public boolean hasHandledLink(Uri uri) {
        // Without a view model, content, URI or authority, the link is left unhandled.
        if (viewModel != null && viewModel.getContent() != null && uri != null && !StringUtils.isEmpty(uri.getAuthority())) {
            // Keys are matched by substring and in this order. An authority containing both
            // "mainImage" and "component" therefore opens the main image.
            if (uri.getAuthority().contains(MAIN_IMAGE_LINK_KEY)) {
                // Open the gallery and display the main image
                listener.userHasClickedOnGallery(viewModel.getContent(), viewModel.getContent().getImages());
                return true;
            } else if (uri.getAuthority().contains(COMPONENT_LINK_KEY)) {
                int componentIndex = parseComponentIndex(uri.getPath());
                // The upper bound is only checked when the component list exists.
                if (componentIndex < 0 || (((RichContent) viewModel.getContent()).getComponents() != null
                        && componentIndex >= ((RichContent) viewModel.getContent()).getComponents().size())) {
                    // Not a valid component link: let the link be opened normally
                    return false;
                }
                BaseComponent component = ((RichContent) viewModel.getContent()).getComponents() != null ? ((RichContent) viewModel.getContent()).getComponents().get(componentIndex) : null;
                if (component != null) {
                    if (component instanceof NativeImagesComponent) {
                        // we open the gallery with the images of the component
                        listener.userHasClickedOnGallery(viewModel.getContent(), ((NativeImagesComponent) component).getImages());
                    } else if (component instanceof NativeHtmlComponent) {
                        // We open the HTML inside a viewer. Here the HTML belongs to the NativeHtmLComponent
                        listener.userHasClickedOnFreeHtmlComponent(((NativeHtmlComponent) component).getSource());
                    }
                }
                // A valid index consumes the link even when the component is neither images nor
                // HTML.
                return true;

            } else if (uri.getAuthority().equals(SHOW_NOTICE_KEY)) {
                // Unlike the two keys above, "showNotice" must equal the whole authority.
                listener.userHasClickedOnConfidentialitySettings();
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the component index from a link path such as "/3"
     *
     * @return the index, or -1 when the path holds no valid index
     */
    private static int parseComponentIndex(String path) {
        // A path of "/" or an empty path holds no digits. For example, "/3" gives 3, and "/abc"
        // and "/3/4" give -1. "/-2" gives -2, which the caller rejects.
        if (path == null || path.length() < 2) {
            return -1;
        }
        try {
            return Integer.parseInt(path.substring(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Observes the consent JavaScript and executes it in the web view when it is not empty
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getViewLifecycleOwner() != null) {
            // The observer is bound to the view lifecycle, so it goes away with the view. A new
            // observer receives the latest value, so a recreated view runs the last script again.
            this.viewModel.getConsentJavaScriptLivaData().observe(getViewLifecycleOwner(), script -> {
                if (!StringUtils.isEmpty(script)) {
                    executeJsFunction(script);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        if (webView != null) {
            // DOM storage lets page scripts use localStorage. Wide viewport together with overview
            // mode fits the page to the screen width.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            ConsentModuleWebInterface cmwi = new ConsentModuleWebInterface(this);
            // Exposes the consent interface to the page's JavaScript under
            // ConsentModuleWebInterface's TAG. The page must use that name to call it.
            webView.addJavascriptInterface(cmwi, ConsentModuleWebInterface.Companion.getTAG());
        }

        return view;
    }

    @Override
    public void userHasClickedOnAuthorizeAll() {
        if(viewModel != null) {
            viewModel.giveConsentToAll();
        }
    }

    @Override
    public void userHasClickedOnAuthorizeExternalContent(List<String> purposeIds, List<String> vendorIds) {
        if(viewModel != null) {
            viewModel.giveConsentTo(purposeIds, vendorIds);
        }
    }

    @Override
    public RichContentDetailFragmentViewModel createViewModel() {
        RichContentDetailFragmentViewModel.Factory factory = new RichContentDetailFragmentViewModel.Factory(
                BaseApplication.getApplication(),
                this.content,
                this.contentList,
                getAvailableWidth(),
                getUserPath(),
                deviceIsTablet());
        // The factory is only used when no view model exists yet for this fragment. Otherwise the
        // existing one is returned with its original width and content.
        return new ViewModelProvider(this, factory).get(RichContentDetailFragmentViewModel.class);
    }

    public interface Listener extends ContentDetailFragmentListener {
        /**
         * Open the gallery of images
         *
         * @param content the content the images belong to
         * @param images List of images to display in the gallery
         */
        void userHasClickedOnGallery(ContentBase content, List<Image> images);

        /**
         * Open the HTML page
         *
         * @param html the HTML inside a NativeHtmlComponent
         */
        void userHasClickedOnFreeHtmlComponent(String html);

        /**
         * Open the confidentiality settings
         */
        void userHasClickedOnConfidentialitySettings();
    }
}

package com.e_i.presse.view.detailcontent.webviews;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.didomi.ConsentModuleWebInterface;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Rich live detail: a rich content displayed in a web view and refreshed periodically while it is visible.
 * Each new version of the content is handed to the {@link RefreshListener} (the holder) which displays it.
 */
public class RichLiveDetailFragment extends
        WebContentDetailFragment<RichLiveDetailFragment.Listener, RichLiveDetailFragmentViewModel> implements ConsentModuleWebInterface.ConsentModuleListener {

    // region Constants
    /**
     * Link for open gallery - We will open a gallery to view the main image
     */
    private static final String MAIN_IMAGE_LINK_KEY = "mainImage";

    /**
     * Link for open consent module
     */
    private static final String SHOW_NOTICE_KEY = "showNotice";

    // Refresh timeout
    private static final int REFRESH_TIMEOUT_IN_MILLISECONDS = 30000;
    // endregion

    private WeakReference<RefreshListener> refreshListener;

    // Handler to refresh the content.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewModel != null) {
                viewModel.updateContent();
            }
        }
    };

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = new WeakReference<>(refreshListener);
    }

    @Override
    public boolean shouldIncrementViewCount() {
        return true;
    }

    @Override
    public boolean hasHandledLink(Uri uri) {
        if (listener != null && viewModel != null && viewModel.getContent() != null && uri != null && !StringUtils.isEmpty(uri.getAuthority())) {
            if (uri.getAuthority().contains(MAIN_IMAGE_LINK_KEY)) {
                // Open the gallery and display the main image
                listener.userHasClickedOnGallery(viewModel.getContent(), viewModel.getContent().getImages());
                return true;
            } else if (uri.getAuthority().equals(SHOW_NOTICE_KEY)) {
                listener.userHasClickedOnConfidentialitySettings();
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (webView != null) {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            ConsentModuleWebInterface cmwi = new ConsentModuleWebInterface(this);
            webView.addJavascriptInterface(cmwi, ConsentModuleWebInterface.Companion.getTAG());
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getViewLifecycleOwner() != null) {
            // Executes the consent JavaScript in the web view when it is not empty
            viewModel.getConsentJavaScriptLivaData().observe(getViewLifecycleOwner(), script -> {
                if (!StringUtils.isEmpty(script)) {
                    executeJsFunction(script);
                }
            });

            // A new version of the live has been received: the holder displays it
            viewModel.getContentLiveData().observe(getViewLifecycleOwner(), updatedContent -> {
                if (updatedContent != null && refreshListener != null && refreshListener.get() != null) {
                    refreshListener.get().contentHasBeenUpdate(updatedContent);
                } else {
                    handleRefresh();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleRefresh();
    }

    @Override
    public void onPause() {
        stopRefresh();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handleRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void userHasClickedOnAuthorizeAll() {
        if (viewModel != null) {
            viewModel.giveConsentToAll();
        }
    }

    @Override
    public void userHasClickedOnAuthorizeExternalContent(List<String> purposeIds, List<String> vendorIds) {
        if (viewModel != null) {
            viewModel.giveConsentTo(purposeIds, vendorIds);
        }
    }

    @Override
    public RichLiveDetailFragmentViewModel createViewModel() {
        RichLiveDetailFragmentViewModel.Factory factory = new RichLiveDetailFragmentViewModel.Factory(
                BaseApplication.getApplication(),
                this.content,
                this.contentList,
                getAvailableWidth(),
                getUserPath(),
                deviceIsTablet());
        return new ViewModelProvider(this, factory).get(RichLiveDetailFragmentViewModel.class);
    }

    //region Auto refreshing

    /**
     * Schedules the next refresh of the live while it is displayed.
     */
    private void handleRefresh() {
        stopRefresh();
        if (getUserVisibleHint() && viewModel != null && viewModel.getContent() != null) {
            handler.postDelayed(refreshRunnable, REFRESH_TIMEOUT_IN_MILLISECONDS);
        }
    }

    /**
     * Stop the refresh.
     */
    private void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }
    //endregion

    public interface Listener extends ContentDetailFragmentListener {
        /**
         * Open the gallery of images
         *
         * @param content the content the images belong to
         * @param images List of images to display in the gallery
         */
        void userHasClickedOnGallery(ContentBase content, List<Image> images);

        /**
         * Open the confidentiality settings
         */
        void userHasClickedOnConfidentialitySettings();
    }

    /**
     * Receives the new version of the live content.
     */
    public interface RefreshListener {
        void contentHasBeenUpdate(@NonNull ContentBase content);
    }
}

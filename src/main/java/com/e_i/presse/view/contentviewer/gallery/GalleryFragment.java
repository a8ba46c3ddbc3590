/*
 * Shows an article's images as a full-screen swipeable gallery with ad pages mixed in. The caller
 * sets content and imageList, and onActivityCreated passes them to GalleryFragmentViewModel's
 * factory. When the view model posts its item list, the list fills the GalleryViewAdapter, the
 * pager moves to the saved position and the first ad is preloaded. A page change updates the
 * stored position, the caption and the counter label. The adapter calls back here for image taps,
 * which toggle the gallery group, and for ad views, which come from a DfpAdLoaderHelper whose
 * resume, pause and destroy follow the fragment's lifecycle.
 */
package com.e_i.presse.view.contentviewer.gallery;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.view.FragmentBaseListener;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.ZoomViewPager;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

public class GalleryFragment extends FragmentBase implements ViewPager.OnPageChangeListener, GalleryViewAdapter.Listener, GalleryViewAdapter.Provider, CustomToolbar.Listener {

    // Content
    public ContentBase content;
    /**
     * content and imageList are read only when the view model is created in onActivityCreated, so
     * they must be assigned before then.
     */
    public List<Image> imageList;

    private GalleryFragmentViewModel viewModel;

    // Data
    private GalleryViewAdapter adapter;

    // Views
    private Group galleryGroup;
    private CustomTextView textViewLegend;
    private CustomToolbar toolbar;
    private ZoomViewPager viewPager;

    /**
     * Created in onCreateView and also on demand by getAdLoaderHelper, so lifecycle calls made
     * while the field is null get a fresh helper.
     */
    private DfpAdLoaderHelper adLoaderHelper;

    // Listeners
    //////////////////////

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * position is the pager index, which also counts ad pages. setPosition keeps it only when it
     * is below the content's image count. Ad pages show an empty caption and counter because
     * AdItem stores empty strings.
     */
    @Override
    public void onPageSelected(int position) {
        viewModel.setPosition(position);
        textViewLegend.setText(getImageCaption(position));
        toolbar.setLabelText(getImageCounter(position));
        AnalyticsHelper.tagContentGalleryScreen(viewModel.getContent());
    }

    @Override
    public void onClick() {
        // Flips the gallery group between VISIBLE and GONE; the null check covers taps that arrive
        // after onDestroyView cleared the view references.
        if(galleryGroup != null){
            galleryGroup.setVisibility((galleryGroup.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        }
    }

    // Ad helpers
    //////////////////////

    private int getAvailableWidth() {
        // Returns the width in dp, which is pixels divided by density. Before the pager is
        // measured its width is 0, so the screen width is used instead. For example, 1080 px at
        // density 3.0 gives 360.
        float scale = getResources().getDisplayMetrics().density;
        int availableWidth;
        if (viewPager != null && viewPager.getMeasuredWidth() != 0) {
            availableWidth = viewPager.getMeasuredWidth();
        } else {
            availableWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return (int) (availableWidth / scale);
    }

    /**
     * Created lazily, so callers outside the onCreateView to onDestroyView window still get a
     * helper.
     */
    private DfpAdLoaderHelper getAdLoaderHelper() {
        if (adLoaderHelper == null) {
            adLoaderHelper = new DfpAdLoaderHelper(getActivity());
        }
        return adLoaderHelper;
    }

    @Override
    public AdManagerAdView getDfpAdAtPosition(final int position) {
        // position here is an ad number (a key of dfpAdList), not a pager index. When the next ad
        // number also has targeting, that ad is requested now, one ahead. The current ad then
        // comes from the full-screen-aware loader.
        if (viewModel != null && viewModel.getDfpAdList() != null && viewModel.getDfpAdList().size() > 0
                && viewModel.getDfpAdList().indexOfKey(position) >= 0) {
            if (viewModel.getDfpAdList().indexOfKey(position + 1) >= 0) {
                AdTargeting adTargeting = viewModel.getDfpAdList().get(position + 1);
                if (adTargeting != null) {
                    getAdLoaderHelper().loadAdAtPosition(
                            position + 1,
                            adTargeting,
                            getAvailableWidth()
                    );
                }
            }
            AdTargeting adTargeting = viewModel.getDfpAdList().get(position);
            if (adTargeting != null) {
                return getAdLoaderHelper().loadAdAtPositionHandleFullScreen(position, adTargeting, getAvailableWidth());
            } else {
                return new AdManagerAdView(getContext());
            }
        }
        // An unknown key or missing targeting still yields an empty ad view, so the adapter always
        // has a view to attach.
        return new AdManagerAdView(getContext());
    }

    // Lifecycle
    //////////////////////

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory arguments matter only the first time. On later calls ViewModelProvider
        // returns the view model it already holds for this fragment, for example after a
        // configuration change.
        GalleryFragmentViewModel.Factory factory = new GalleryFragmentViewModel.Factory(BaseApplication.getApplication(), content, imageList);

        viewModel = new ViewModelProvider(this, factory).get(GalleryFragmentViewModel.class);

        if (getViewLifecycleOwner() != null) {

            viewModel.getZoom()
                    .observe(getViewLifecycleOwner(), new Observer<Float>() {
                        @Override
                        public void onChanged(@Nullable Float aFloat) {

                        }
                    });

            viewModel.getImages()
                    .observe(getViewLifecycleOwner(), new Observer<List<GalleryFragmentViewModel.GalleryItem>>() {
                        @Override
                        public void onChanged(@Nullable List<GalleryFragmentViewModel.GalleryItem> galleryItemList) {
                            // The list is posted from the view model's constructor, so this runs
                            // after onCreateView has built the adapter and pager used here.
                            if (galleryItemList != null && galleryItemList.size() > 0) {
                                adapter.setItems(galleryItemList);

                                // Restores the stored page after the view is recreated; a new view
                                // model starts at 0.
                                viewPager.setCurrentItem(viewModel.getPosition());
                                textViewLegend.setText(getImageCaption(viewModel.getPosition()));
                                toolbar.setLabelText(getImageCounter(viewModel.getPosition()));

                                AnalyticsHelper.tagContentGalleryScreen(viewModel.getContent());

                                // Preloads the ad with the smallest key as slot 0. SparseArray
                                // keeps its keys sorted, so keyAt(0) is the first ad.
                                if(viewModel.getDfpAdList() != null && viewModel.getDfpAdList().size() > 0) {
                                    getAdLoaderHelper().loadAdAtPositionHandleFullScreen(
                                            0,
                                            viewModel.getDfpAdList().get(viewModel.getDfpAdList().keyAt(0)),
                                            getAvailableWidth()
                                    );
                                }
                            } else {
                                // An empty gallery closes itself through the same path as the back
                                // button.
                                listener.userHasClickedOnBackButton();
                            }
                        }
                    });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getFragmentLayout(); the setup below runs only when that
        // produced a view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {

            // A new helper for each view; onDestroyView destroys it and clears the field.
            adLoaderHelper = new DfpAdLoaderHelper(getActivity());
            // The fragment is both the tap listener and the ad provider for the adapter.
            adapter = new GalleryViewAdapter(this, this);

            textViewLegend = view.findViewById(R.id.gallery_legend);

            toolbar = view.findViewById(R.id.toolbar);
            galleryGroup = view.findViewById(R.id.gallery_group);
            viewPager = view.findViewById(R.id.picture_view_pager);

            // White text and a white close icon on a transparent toolbar background.
            toolbar.setToolbarTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.invariant_white));
            toolbar.setToolbarLeftButtonImage(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.ic_close), ContextCompat.getColor(toolbar.getContext(), R.color.invariant_white));
            toolbar.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            toolbar.setListener(this);

            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Goes through getAdLoaderHelper so the call has a helper even if the field is null.
        getAdLoaderHelper().onDestroy();
        toolbar.setListener(null);
        this.toolbar = null;
        this.adLoaderHelper = null;
        this.adapter = null;
        this.galleryGroup = null;
        this.textViewLegend = null;
        // The listener is removed before the reference is dropped, so the pager no longer calls
        // back into this fragment.
        this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Ad loading is resumed before super.onResume and paused before super.onPause.
        getAdLoaderHelper().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        getAdLoaderHelper().onPause();
        super.onPause();
    }

    // Util
    //////////////////////

    private String getImageCounter(int position) {
        // Returns the "n/total" label stored on the item, and ad items return their empty counter.
        // A missing view model or list, or an index past the end, falls back to the ad label
        // string.
        if (viewModel != null) {
            List<GalleryFragmentViewModel.GalleryItem> galleryItemList = viewModel.getImages().getValue();
            if (galleryItemList != null && galleryItemList.size() > 0 && position < galleryItemList.size()) {
                return galleryItemList.get(position).imageCounter;
            }
        }
        return getString(R.string.contentlist_label_ad);
    }

    /**
     * Same lookup as getImageCounter, but every miss gives an empty caption.
     */
    private String getImageCaption(int position) {
        if (viewModel != null) {
            List<GalleryFragmentViewModel.GalleryItem> galleryItemList = viewModel.getImages().getValue();
            if (galleryItemList != null && galleryItemList.size() > 0 && position < galleryItemList.size()) {
                return galleryItemList.get(position).caption;
            } else {
                return "";
            }
        }
        return "";
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_gallery_layout;
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        // Leaves the status bar alone but hides the bottom navigation bar while the gallery is
        // open.
        return false;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    // Click listeners
    //////////////////////

    @Override
    public void userHasClickedOnToolbar() {
    }

    @Override
    public void userHasClickedOnRightButton() {
    }

    @Override
    public void userHasClickedOnBackButton() {
        // The toolbar's close button forwards to the host listener, if one is set.
        if (listener != null){
            listener.userHasClickedOnBackButton();
        }
    }

}

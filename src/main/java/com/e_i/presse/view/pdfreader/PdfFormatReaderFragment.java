/*
 * Shows a downloaded edition as swipeable full-size page images, with a strip of matching
 * thumbnails, both read from image files in the product's directory. onCreateView scans that
 * directory into two index-aligned lists and builds both pagers. onActivityCreated then hands
 * those lists to a ViewModel, whose LiveData pushes them back into the adapters and restores the
 * saved page. The main pager, the thumbnail gallery, the previous/next buttons and thumbnail taps
 * all drive one shared position: a page change in the main pager moves the gallery and records the
 * position in the ViewModel. Tapping a page fades the overlay in or out.
 */
package com.e_i.presse.view.pdfreader;

import android.animation.Animator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.ei.EIApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PdfFormatReaderFragment extends FragmentBase implements View.OnClickListener,
        PdfFormatReaderGalleryAdapter.PdfFormatReaderGalleryAdapterListener, ViewPager.OnPageChangeListener {

    /**
     * Formats the publication date in the title as day/month/four-digit year, in the application's
     * locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", EIApplication.getLocale());
    private PdfFormatReaderFragmentViewModel viewModel;
    private ViewPager galleryViewPager;
    private PdfFormatReaderGalleryAdapter galleryAdapter;
    private PdfFormatReaderPagesViewPager pagesViewPager;
    private PdfFormatReaderPagesAdapter adapter;
    // Buttons used to navigate between the pages
    private ImageButton previousButton;
    private ImageButton nextButton;

    private ConstraintLayout overlayLayout;

    /**
     * Must be set before onCreateView runs, because it supplies the title and the directory that
     * getImages scans. When it is null the title stays as inflated and both lists stay empty.
     */
    public DownloadedPdfProduct downloadedPdfProduct;

    /**
     * Filled by getImages in onCreateView and handed to the ViewModel factory in
     * onActivityCreated, so that order matters. Both lists stay the same length, and entry i of
     * each belongs to the same page index.
     */
    private List<String> pages;
    private List<String> galleryImages;

    public PdfFormatReaderFragment() {
        /* no-op */
    }

    /**
     * Fills the given lists with the full-size page images ("full*") and the matching
     * gallery thumbnails ("page*") found in the downloaded product's directory, ordered by page index.
     */
    private void getImages(@Nullable List<String> imagePaths, @Nullable List<String> imagePathsForGallery) {
        // Existing lists are emptied so that a repeated scan does not append duplicates.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        } else {
            imagePaths.clear();
        }

        if (imagePathsForGallery == null) {
            imagePathsForGallery = new ArrayList<>();
        } else {
            imagePathsForGallery.clear();
        }

        File directory;
        String absolutePath;
        String filename;
        Integer pageOrImageIndex;
        // Keyed by the number parsed from the file name. SparseArray keeps its keys sorted, and
        // that is what puts pages in reading order whatever order listFiles returns.
        SparseArray<String> imagesAbsolutePaths = new SparseArray<>();
        SparseArray<String> thumbnailsAbsolutePaths = new SparseArray<>();

        if (downloadedPdfProduct != null) {
            // Get directory containing images of the downloaded PDF file
            directory = new File(downloadedPdfProduct.filePath);
            if (directory.isDirectory()) {
                // Get list of files inside the directory
                File[] files = directory.listFiles();
                if (files.length > 0) {
                    for (File f : files) {
                        // Get absolute path as String
                        absolutePath = f.getAbsolutePath();
                        // Only take images in a jpg or png format
                        if (absolutePath.endsWith(".jpg") || absolutePath.endsWith(".jpeg") || absolutePath.endsWith(".png")) {
                            // Only take files whose name starts correctly
                            if (f.getName().startsWith("full") || f.getName().startsWith("page")) {
                                // Get filename as String
                                filename = f.getName();
                                // Strip filename to keep only the page index (and potential leading 0s)
                                filename = filename.replaceAll("[^0-9]", "");
                                // A name with no digits, such as "full.jpg", is skipped.
                                if (!StringUtils.isEmpty(filename)) {
                                    // A digit run too large for an int (over 2147483647) throws,
                                    // and the file is ignored.
                                    try {
                                        // Parse page index as Integer
                                        pageOrImageIndex = Integer.parseInt(filename);
                                        if (f.getName().startsWith("full")) {
                                            // A second file with the same index replaces the first
                                            // one.
                                            imagesAbsolutePaths.put(pageOrImageIndex, absolutePath);
                                        } else {
                                            thumbnailsAbsolutePaths.put(pageOrImageIndex, absolutePath);
                                        }
                                    } catch (NumberFormatException e) {
                                        // no-op
                                    }
                                }
                            }
                        }
                    }
                }

                if (imagesAbsolutePaths.size() > 0) {
                    String tmpImageFilename;
                    String tmpThumbnailFilename;
                    // Add non-null values to pages list
                    for (int i = 0; i < imagesAbsolutePaths.size(); i++) {
                        int pageIndex = imagesAbsolutePaths.keyAt(i);
                        tmpImageFilename = imagesAbsolutePaths.get(pageIndex);
                        tmpThumbnailFilename = thumbnailsAbsolutePaths.get(pageIndex);
                        if (tmpImageFilename != null && tmpThumbnailFilename != null) {
                            imagePaths.add(tmpImageFilename);
                            imagePathsForGallery.add(tmpThumbnailFilename);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_pdf_format_reader_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory is used only when no ViewModel exists yet for this fragment. After
        // recreation, the retained ViewModel keeps its earlier lists and position, and the fresh
        // lists passed here are not used.
        PdfFormatReaderFragmentViewModel.Factory factory = new PdfFormatReaderFragmentViewModel.Factory(pages, galleryImages);
        viewModel = new ViewModelProvider(this, factory).get(PdfFormatReaderFragmentViewModel.class);

        if (getViewLifecycleOwner() != null) {
            viewModel.getPagesLiveData().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
                @Override
                public void onChanged(@Nullable List<String> strings) {
                    // Replaces the adapter's list and jumps to the stored position. A null or
                    // empty list means there is no page to show, so the fragment calls the
                    // back-button callback from its base class instead.
                    if (strings != null && strings.size() > 0) {
                        adapter.setItem(strings);
                        pagesViewPager.setCurrentItem(viewModel.getPosition());
                    } else {
                        listener.userHasClickedOnBackButton();
                    }
                }
            });

            viewModel.getGalleryImagesLiveData().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
                @Override
                public void onChanged(@Nullable List<String> strings) {
                    // The gallery is only refreshed here, never used to leave, because the pages
                    // observer already handles the empty case.
                    if (strings != null) {
                        galleryAdapter.setItem(strings);
                        galleryViewPager.setCurrentItem(viewModel.getPosition());
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getFragmentLayout(), and every view lookup below depends on the
        // result being non-null.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            TextView editionTitleAndDateTextView = rootView.findViewById(R.id.edition_title_and_date_textview);

            if (downloadedPdfProduct != null) {
                DatedEdition datedEdition = downloadedPdfProduct;
                // The title reads as the edition label followed by the date in parentheses.
                editionTitleAndDateTextView.setText(String.format("%s (%s)", datedEdition.getEdition().getLabel(), DATE_FORMAT.format(datedEdition.getPublicationDate())));
            }

            pages = new ArrayList<>();
            galleryImages = new ArrayList<>();

            // Must run before the adapters are built, since both adapters receive these same list
            // instances.
            getImages(pages, galleryImages);

            // Add full-image pages to ViewPager
            pagesViewPager = rootView.findViewById(R.id.full_pages_viewpager);
            adapter = new PdfFormatReaderPagesAdapter(pages);
            pagesViewPager.setAdapter(adapter);
            // Taps forwarded from the page views by PdfFormatReaderPagesAdapter reach this
            // listener and toggle the overlay in onClick. The page-change listener keeps the
            // gallery in step with swipes.
            pagesViewPager.setOnClickListener(this);
            pagesViewPager.addOnPageChangeListener(this);

            // Add thumbnails to top of screen
            galleryViewPager = rootView.findViewById(R.id.gallery_viewpager);
            // The fragment itself is the thumbnail tap listener, and the adapter holds it only
            // weakly.
            galleryAdapter = new PdfFormatReaderGalleryAdapter(this, galleryImages);
            galleryViewPager.setAdapter(galleryAdapter);

            // Enable user to use buttons to go to next or previous page
            previousButton = rootView.findViewById(R.id.previous_page_imagebutton);
            previousButton.setOnClickListener(this);
            nextButton = rootView.findViewById(R.id.next_page_imagebutton);
            nextButton.setOnClickListener(this);

            overlayLayout = rootView.findViewById(R.id.overlay_layout);
        }

        AnalyticsHelper.tagPdfFormatScreen(this.downloadedPdfProduct);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        pagesViewPager.setOnClickListener(null);
        pagesViewPager.removeOnPageChangeListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // View references are dropped because the views are rebuilt in the next onCreateView. The
        // animation listener in onClick checks overlayLayout for null for this reason.
        pagesViewPager = null;
        adapter = null;
        galleryViewPager = null;
        galleryAdapter = null;
        previousButton = null;
        nextButton = null;
        overlayLayout = null;

        super.onDestroyView();
    }

    /**
     * Moves both pagers together with animation. The change on the pages pager also fires
     * onPageSelected, which stores the position in the ViewModel. Out-of-range indexes are
     * ignored; the gallery count serves as the page count because both lists have equal length.
     */
    private void setImage(int index) {
        if (index >= 0 && index < galleryAdapter.getCount()) {
            galleryViewPager.setCurrentItem(index, true);
            pagesViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { /* no-op */ }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* no-op */ }

    @Override
    public void onPageSelected(int position) {
        // Stored so the observers can restore this page after the view is rebuilt. The ViewModel
        // itself rejects out-of-range values.
        viewModel.setPosition(position);

        // Keeps the thumbnail strip on the page reached by swiping.
        if (position >= 0 && position < galleryAdapter.getCount()) {
            galleryViewPager.setCurrentItem(position, true);
        }
    }

    @Override
    public void onClick(View v) {
        // The gallery's current item is taken as the current page. It matches the pages pager
        // because every change is mirrored between the two.
        int currentPosition = galleryViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.next_page_imagebutton:
                // With 5 pages the last index is 4, so "next" from 4 does nothing, and "previous"
                // from 0 does nothing either.
                if (currentPosition < galleryAdapter.getCount() - 1) {
                    setImage(currentPosition + 1);
                }
                break;

            case R.id.previous_page_imagebutton:
                if (currentPosition > 0) {
                    setImage(currentPosition - 1);
                }
                break;

            case R.id.full_pages_viewpager:
                // The direction comes from the current visibility: a visible overlay fades out to
                // alpha 0, and otherwise it fades in to alpha 1, over 300 ms.
                final boolean hideOverlay = overlayLayout.getVisibility() == View.VISIBLE;

                ViewPropertyAnimator viewPropertyAnimator = overlayLayout.animate();
                viewPropertyAnimator
                        .alpha(hideOverlay ? 0 : 1)
                        .setDuration(300)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Made visible at the start so that the fade-in can be seen; until
                                // then it stays GONE.
                                if (!hideOverlay) {
                                    overlayLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Set to GONE only after the fade-out finishes, so hidden controls
                                // stop taking touches. The null check covers the view being
                                // destroyed before the animation ends.
                                if (hideOverlay && overlayLayout != null) {
                                    overlayLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) { /* no-op */ }

                            @Override
                            public void onAnimationRepeat(Animator animation) { /* no-op */ }
                        });
                break;
        }
    }

    @Override
    public void userHasClickedOnItem(int position) {
        // Called from a gallery thumbnail tap with that thumbnail's position.
        if (position >= 0 && position < galleryAdapter.getCount()) {
            setImage(position);
        }
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
}

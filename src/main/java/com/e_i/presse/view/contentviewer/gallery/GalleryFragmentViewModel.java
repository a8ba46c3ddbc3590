/*
 * Builds the gallery's page list once, at construction. Each image becomes an ImageItem with an
 * "n/total" counter and a caption. When ads are allowed for the user, an AdItem goes before images
 * 6, 16, 26 and so on, and its targeting is stored in dfpAdList under the same ad number. The
 * fragment observes getImages for the list, looks ads up by number through getDfpAdList, and reads
 * and writes the current page through getPosition and setPosition.
 */
package com.e_i.presse.view.contentviewer.gallery;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.ZoomRepository;

import java.util.ArrayList;
import java.util.List;

class GalleryFragmentViewModel extends ViewModel {

    /**
     * Ads go before zero-based image index 5 and then every 10 images: 5, 15, 25. With 12 images
     * and ads allowed, the list is images 1 to 5, ad 0, then images 6 to 12, 13 items in all.
     */
    private static final int FIRST_AD_POSITION = 5;
    private static final int AD_SPACING = 10;
    private static final String COUNTER_SEPARATOR = "/";

    private ContentBase content;

    /**
     * Keyed by AdItem.adNumber, starting at 0, and filled by convertImages during construction.
     */
    private SparseArray<AdTargeting> dfpAdList;

    private final MutableLiveData<List<GalleryFragmentViewModel.GalleryItem>> imagesLiveData;
    private final LiveData<Float> zoomLiveData;

    private final int imageCount;

    private final UserCapabilitiesHelper userCapabilitiesHelper;

    private int position;

    public ContentBase getContent() {
        return content;
    }

    public SparseArray<AdTargeting> getDfpAdList() {
        return dfpAdList;
    }

    public LiveData<List<GalleryFragmentViewModel.GalleryItem>> getImages() {
        return imagesLiveData;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Bounded by the content's image count, not the item count, so a pager index at or beyond
        // it is not stored.
        if(position >= 0 && position < content.getImages().size()) {
            this.position = position;
        }
    }

    public LiveData<Float> getZoom() {
        return zoomLiveData;
    }

    private GalleryFragmentViewModel(ZoomRepository zoomRepository, ContentBase content, List<Image> images, UserCapabilitiesHelper userCapabilitiesHelper) {

        // userCapabilitiesHelper, content and dfpAdList must be set before convertImages runs,
        // because it reads the first two and writes to the last.
        this.userCapabilitiesHelper = userCapabilitiesHelper;

        this.zoomLiveData = zoomRepository.getZoom();

        this.content = content;

        dfpAdList = new SparseArray<>();

        imagesLiveData = new MutableLiveData<>();
        // Posted rather than set, so observers and getValue see the list only after the main
        // thread dispatches it.
        imagesLiveData.postValue(convertImages(images));

        imageCount = images != null ? images.size() : 0;

        position = 0;

    }

    //////////////////////

    private List<GalleryFragmentViewModel.GalleryItem> convertImages(List<Image> imageList) {
        List<GalleryItem> galleryItems = new ArrayList<>();
        if(imageList != null && imageList.size() > 0) {
            String counterSuffix = COUNTER_SEPARATOR + imageList.size();

            // Ads need both the capability check and a session authorisation that allows Google
            // ads; a null authorisation means no ads.
            boolean googleAdsAuthorised = userCapabilitiesHelper.shouldAdsBeDisplayed() && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleAdsAuthorised();
            int adCount = 0;

            // i is advanced by the counter label below
            for (int i = 0; i < imageList.size(); ) {
                if(googleAdsAuthorised && (i == FIRST_AD_POSITION || (i > FIRST_AD_POSITION && (i - FIRST_AD_POSITION) % AD_SPACING == 0)) && content != null){
                    galleryItems.add(new AdItem(adCount));
                    dfpAdList.put(adCount, AdHelper.getTargetingForAdOfGalleryOfContent(content));
                    adCount++;
                }
                Image image = imageList.get(i);
                // ++i makes the counter 1-based and also advances the loop. The total is the image
                // count, so ad pages are not counted: the sixth image reads "6/12" even after an
                // ad.
                galleryItems.add(new ImageItem(++i + counterSuffix, image.getCaption(), image));
            }
        }
        return galleryItems;
    }

    public static class GalleryItem {
        final String imageCounter;
        final String caption;

        private GalleryItem(String imageCounter, String caption) {
            this.imageCounter = imageCounter;
            this.caption = caption;
        }
    }

    public static class ImageItem extends GalleryItem {
        final Image image;

        private ImageItem(String imageCounter, String caption, Image image) {
            super(imageCounter, caption);
            this.image = image;
        }
    }

    /**
     * Empty counter and caption, so the fragment shows blank labels on ad pages.
     */
    public static class AdItem extends GalleryItem {
        final int adNumber;

        private AdItem(int adNumber) {
            super("", "");
            this.adNumber = adNumber;
        }
    }

    ///////////////////////

    public static class Factory extends ViewModelProvider.NewInstanceFactory{

        /**
         * Holds the constructor arguments for ViewModelProvider; create always builds a
         * GalleryFragmentViewModel from them.
         */
        private final ZoomRepository zoomRepository;

        private final UserCapabilitiesHelper userCapabilitiesHelper;

        private final ContentBase content;
        private final List<Image> images;

        public Factory(@NonNull BaseApplication baseApplication, ContentBase content, List<Image> images){
            this.zoomRepository = baseApplication.getZoomRepository();
            this.content = content;
            this.images = images;
            this.userCapabilitiesHelper = baseApplication.getUserCapabilitiesHelper();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new GalleryFragmentViewModel(zoomRepository, content, images, userCapabilitiesHelper);
        }
    }

}

/*
 * Keeps the page and thumbnail path lists and the current page index across fragment view
 * recreation, and exposes the lists as LiveData that the fragment observes. The Factory captures
 * the lists so the ViewModel can be built with them, and the constructor posts them at once so the
 * first observers receive them.
 */
package com.e_i.presse.view.pdfreader;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

class PdfFormatReaderFragmentViewModel extends ViewModel {

    private List<String> pages;
    private List<String> galleryImages;
    private int position;
    private MutableLiveData<List<String>> pagesLiveData;
    private MutableLiveData<List<String>> galleryImagesLiveData;

    @SuppressWarnings("WeakerAccess")
    public PdfFormatReaderFragmentViewModel(List<String> pages, List<String> galleryImages) {
        this.pages = pages;
        this.galleryImages = galleryImages;
        position = 0;
        pagesLiveData = new MutableLiveData<>();
        galleryImagesLiveData = new MutableLiveData<>();

        // postValue delivers on the main thread later, so observers registered right after
        // creation still get these lists as their first value.
        pagesLiveData.postValue(pages);
        galleryImagesLiveData.postValue(galleryImages);
    }

    public void setPosition(int position) {
        // Indexes outside the page list are ignored: with 3 pages, a value of 3 or -1 leaves the
        // previous position in place.
        if (position >= 0 && position < pages.size()) {
            this.position = position;
        }
    }

    public List<String> getGalleryImages() {
        return galleryImages;
    }

    public MutableLiveData<List<String>> getGalleryImagesLiveData() {
        return galleryImagesLiveData;
    }

    public List<String> getPages() {
        return pages;
    }

    public MutableLiveData<List<String>> getPagesLiveData() {
        return pagesLiveData;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Factory used to get ViewModel
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private List<String> pages;
        private List<String> galleryImages;

        @SuppressWarnings("WeakerAccess")
        public Factory(List<String> pages, List<String> galleryImages) {
            this.pages = pages;
            this.galleryImages = galleryImages;
        }

        /**
         * Ignores modelClass and builds this ViewModel from the captured lists. NewInstanceFactory
         * alone cannot do that, because the constructor takes arguments.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // noinspection unchecked
            return (T) new PdfFormatReaderFragmentViewModel(pages, galleryImages);
        }
    }
}

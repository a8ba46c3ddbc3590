/*
 * Turns the repository's downloaded products into a flat list for the grid, sorted newest first,
 * with each month's header followed by that month's editions. It also keeps the set of products
 * the user has selected. Every change, whether a new repository emission, a single toggle or a
 * month toggle, ends in handleFusionOfList. That method rebuilds the list from productBaseList and
 * the selection and posts it together with the selection count and total file size. deleteProduct
 * passes the selection to the download helper and the repository, and the selection is cleared
 * when the repository next emits a non-empty list.
 */
package com.e_i.presse.view.kiosk.librarymodification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.datededitiondownload.DatedEditionDownloadHelper;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.kiosk.library.LibraryFragmentViewModel;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.HeaderElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class LibraryModificationFragmentViewModel extends ViewModel {

    private final NewspaperRepository newspaperRepository;
    private final DatedEditionDownloadHelper downloadHelper;
    private final AppExecutors appExecutors;
    /**
     * This is the list the fragment observes. It holds HeaderElement and EditionElement items in
     * display order, or null when the repository has no products.
     */
    private final MediatorLiveData<List<ElementBase>> downloadedEditionsLiveData;
    /**
     * Selected products. Membership is tested with contains and remove, so it relies on
     * DownloadedProductBase equality, and an item is never added twice.
     */
    private final List<DownloadedProductBase> downloadedEditionSelectedList;
    private final MutableLiveData<LibraryFragmentViewModel.EditionNumberAndSize> sizeOfDownloadEditionsLiveData;
    /**
     * The source is kept in a field so onCleared can detach it from the mediator.
     */
    private final LiveData<List<DownloadedProductBase>> liveData;
    /**
     * This is the latest sorted repository list. It stays null until the first non-empty emission,
     * and every rebuild and lookup reads it.
     */
    private List<DownloadedProductBase> productBaseList;


    private LibraryModificationFragmentViewModel(final NewspaperRepository newspaperRepository,
                                   DatedEditionDownloadHelper downloadHelper,
                                   AppExecutors appExecutors) {
        this.newspaperRepository = newspaperRepository;
        this.downloadHelper = downloadHelper;
        this.appExecutors = appExecutors;
        downloadedEditionsLiveData = new MediatorLiveData<>();
        downloadedEditionSelectedList = new ArrayList<>();
        sizeOfDownloadEditionsLiveData = new MutableLiveData<>();


        liveData = newspaperRepository.getDownloadedProducts();
        downloadedEditionsLiveData.addSource(liveData, new Observer<List<DownloadedProductBase>>() {
            @Override
            public void onChanged(@Nullable List<DownloadedProductBase> downloadedProductBases) {


               // Sorts the emitted list in place with the newest publication date first, for
               // example 10 March, 2 March, 28 February. Grouping depends on this order, because a
               // new header starts only when the month differs from the current group's month.
               if(downloadedProductBases != null && downloadedProductBases.size() > 0) {
                   Collections.sort(downloadedProductBases, new Comparator<DownloadedProductBase>() {
                       @Override
                       public int compare(DownloadedProductBase o1, DownloadedProductBase o2) {
                           return o2.getPublicationDate().compareTo(o1.getPublicationDate());
                       }
                   });

                   // Each new emission, such as the one that follows a deletion, starts with an
                   // empty selection, so stale selected products are not kept.
                   downloadedEditionSelectedList.clear();
                   productBaseList = downloadedProductBases;
                   handleFusionOfList();
               }else{
                   // A null post makes the fragment close the screen.
                   downloadedEditionsLiveData.postValue(null);
               }
            }
        });



    }

    /**
     * Walks the sorted products and opens a new header whenever the month changes, first adding
     * the finished header and its editions to the output. shouldPickAll stays true only while
     * every edition in the month is selected, so the header shows as checked only for fully
     * selected months. For example, a month with 3 editions and 2 selected gets an unchecked
     * header. fullSize adds up the fileSize of the selected products.
     */
    private void handleFusionOfList(){

        final List<ElementBase> datedEditionList = new ArrayList<>() ;
        long fullSize = 0;

        if(productBaseList != null && !productBaseList.isEmpty()) {

            Date arcivedDate = null;
            Date calendarDate;
            HeaderElement headerView = null;
            List<EditionElement> editionElementList = new ArrayList<>();

            boolean shouldPickAll = true;

            for (DownloadedProductBase productBase : productBaseList) {

                if (productBase != null) {
                    calendarDate = productBase.getPublicationDate();
                    // Months are compared against the date of the first product in the current
                    // group, which is the newest in that month.
                    if (arcivedDate == null || !DateExtensionKt._isSameMonth(arcivedDate, calendarDate)) {

                        if (headerView != null) {
                            headerView.shouldSelect = shouldPickAll;
                            datedEditionList.add(headerView);
                            datedEditionList.addAll(editionElementList);
                        }

                        headerView = new HeaderElement(calendarDate);
                        // addAll has already copied the element references into the output, so
                        // clearing the group list for reuse is safe.
                        editionElementList.clear();
                        shouldPickAll = true;
                        arcivedDate = calendarDate;
                    }

                    final boolean isEvdarix = productBase.getFormatEvdarix() != null;
                    final boolean shouldBeSelected = downloadedEditionSelectedList.contains(productBase);
                    shouldPickAll = shouldPickAll && shouldBeSelected;
                    EditionElement currentDatedEdition = new EditionElement(productBase.getEdition().getCode(),
                            productBase.getEdition().getLabel(),
                            !StringUtils.isEmpty(productBase.thumbnailPath) ? ImageUtils.getFileImageUrl(productBase.thumbnailPath) : productBase.getImageUrl(), true,
                            false, productBase.getPublicationDate(),
                            productBase.getFormatEvdarix() != null ? productBase.getFormatEvdarix().isRequiresResourceToBeViewed() : productBase.getFormatPdf().isRequiresResourceToBeViewed(),
                            productBase.getUniverse(),
                            !isEvdarix);
                    currentDatedEdition.shouldBeSelected = shouldBeSelected;
                    editionElementList.add(currentDatedEdition);

                    // A selected product without a fileSize still counts toward the number but
                    // adds 0 bytes.
                    if (shouldBeSelected && productBase.fileSize != null) {
                        fullSize = fullSize + productBase.fileSize;
                    }
                }
            }

            // The final month's group is never closed inside the loop, so it is added here.
            if (headerView != null) {

                headerView.shouldSelect = shouldPickAll;
                datedEditionList.add(headerView);
                datedEditionList.addAll(editionElementList);
            }
        }

        // The count is the size of the selection list, and the size is the sum computed above.
        // postValue delivers both values on the main thread later, not right away.
        sizeOfDownloadEditionsLiveData.postValue(new LibraryFragmentViewModel.EditionNumberAndSize(downloadedEditionSelectedList.size(), fullSize));

        downloadedEditionsLiveData.postValue(datedEditionList);

    }
    /**
     * Needs productBaseList to be set, which happens after the first non-empty emission. Matches
     * the clicked element to a product by edition code, publication date and universe, toggles its
     * membership in the selection, and then always rebuilds, even when nothing matched.
     */
    public void addSelectedEdition(EditionElement element){

        DownloadedProductBase productBase = null;
        for(DownloadedProductBase product: productBaseList){

            if(product.getEdition().getCode().equals(element.editionKey)
                    && product.getPublicationDate().equals(element.publicationDate) && product.getUniverse().equals(element.universe)){

                productBase = product;
                break;
            }
        }

        if(productBase != null){

            if(!downloadedEditionSelectedList.contains(productBase)){
                downloadedEditionSelectedList.add(productBase);
            }else{
                downloadedEditionSelectedList.remove(productBase);
            }

        }

        handleFusionOfList();
    }
    public LiveData<List<ElementBase>> getDownloadedProducts() {
        return downloadedEditionsLiveData;
    }
    public LiveData<LibraryFragmentViewModel.EditionNumberAndSize> getSizeOfDownloadEditionsLiveData() {
        return sizeOfDownloadEditionsLiveData;
    }

    /**
     * Does nothing with an empty selection. Otherwise it hands the selection to the download
     * helper and the repository and posts a null count so the delete button hides. The selection
     * list itself is cleared only by the next non-empty emission.
     */
    public void deleteProduct() {
        if(downloadedEditionSelectedList != null && !downloadedEditionSelectedList.isEmpty()){
            downloadHelper.deleteDownloadedProduct(downloadedEditionSelectedList);
            newspaperRepository.deleteDownloadProducts(downloadedEditionSelectedList);
            sizeOfDownloadEditionsLiveData.postValue(null);

        }
    }

    @Override
    public void onCleared() {
        // Detaches the repository source so the mediator no longer observes it once the view model
        // is cleared.
        downloadedEditionsLiveData.removeSource(liveData);
        super.onCleared();
    }

    /**
     * Adds every product of the given month that is not yet selected, or removes every selected
     * one, depending on shouldSelect, and then rebuilds once for the whole month.
     */
    public void selectEditionfromMonth(Date monthDate, boolean shouldSelect){


        if(productBaseList != null && !productBaseList.isEmpty()){

            for(DownloadedProductBase downloadedProductBase: productBaseList){

                if(DateExtensionKt._isSameMonth(monthDate, downloadedProductBase.getPublicationDate())){

                    if(shouldSelect && !downloadedEditionSelectedList.contains(downloadedProductBase)){
                        downloadedEditionSelectedList.add(downloadedProductBase);
                    }else if(!shouldSelect && downloadedEditionSelectedList.contains(downloadedProductBase)){
                        downloadedEditionSelectedList.remove(downloadedProductBase);
                    }
                }
            }
        }

        handleFusionOfList();
    }

    // ViewModel Factory for DI.
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final NewspaperRepository newspaperRepository;
        private final DatedEditionDownloadHelper downloadHelper;
        private final AppExecutors appExecutors;

        /**
         * Reads the three dependencies from the application once, when the factory is created.
         */
        public Factory(@NonNull BaseApplication baseApplication) {
            newspaperRepository = baseApplication.getNewsPaperRepository();
            downloadHelper = baseApplication.getDownloadHelper();
            appExecutors = baseApplication.getAppExecutors();
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is ignored, so this factory always builds this view model type.
            return (T) new LibraryModificationFragmentViewModel(
                    newspaperRepository,
                    downloadHelper,
                    appExecutors);
        }
    }
}

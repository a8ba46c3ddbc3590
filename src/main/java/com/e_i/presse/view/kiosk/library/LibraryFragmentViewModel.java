/*
 * Turns the repository's list of downloaded products into the library's display list and into a
 * count and total-size summary. Both MediatorLiveData observe the same repository LiveData. One
 * observer sorts the products newest first and inserts a month header before each month group; the
 * other sums their file sizes. A display position is mapped back to a product by matching
 * universe, edition code and publication date against the repository's current value. The
 * constructor is private, so instances come only from Factory, and onCleared detaches both
 * sources.
 */
package com.e_i.presse.view.kiosk.library;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.HeaderElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LibraryFragmentViewModel extends ViewModel {

    /**
     * Display list of HeaderElement and EditionElement rows in display order, or null when there
     * are no downloads.
     */
    private final MediatorLiveData<List<ElementBase>> downloadedEditionsLiveData;

    /**
     * Raw repository list, read again by getEditionFromPosition; the first observer sorts this
     * same list in place.
     */
    private final LiveData<List<DownloadedProductBase>> repositoryLiveData;

    private final NewspaperRepository newspaperRepository;
    /**
     * Number of downloads and the sum of their file sizes, posted whenever the repository list is
     * non-null.
     */
    private final MediatorLiveData<EditionNumberAndSize> sizeOfDownloadEditionsLiveData;

    /**
     * Expects input sorted newest first and adds a HeaderElement whenever _isSameMonth says a
     * product differs from the date of the last header. For example, three products where only the
     * first two share a month become header, edition, edition, header, edition; each header
     * carries the date of the first product in its group.
     */
    private List<ElementBase> transformListInViewObjectList(List<DownloadedProductBase> downloadedProductBases) {
        List<ElementBase> elementBases = new ArrayList<>();

        if (downloadedProductBases != null && !downloadedProductBases.isEmpty()) {
            Date currentDate = null;
            for (DownloadedProductBase baseProduct : downloadedProductBases) {
                Date publicationDate = baseProduct.getPublicationDate();
                if (currentDate == null || !DateExtensionKt._isSameMonth(currentDate, publicationDate)) {
                    currentDate = publicationDate;
                    elementBases.add(new HeaderElement(publicationDate));
                }

                // Products without an Evdarix format are read from their PDF format, so such a
                // product must have one; getEdition() must also be non-null here.
                boolean isEvdarixProduct = baseProduct.getFormatEvdarix() != null;

                // A local thumbnail path, when non-empty, is turned into a file URL and used in
                // preference to the remote image URL.
                EditionElement edition = new EditionElement(baseProduct.getEdition().getCode(), baseProduct.getEdition().getLabel(),
                        !StringUtils.isEmpty(baseProduct.thumbnailPath) ? ImageUtils.getFileImageUrl(baseProduct.thumbnailPath) : baseProduct.getImageUrl(),
                        true, false, baseProduct.getPublicationDate(),
                        (isEvdarixProduct ? baseProduct.getFormatEvdarix() : baseProduct.getFormatPdf()).isRequiresResourceToBeViewed(),
                        baseProduct.getUniverse(), !isEvdarixProduct);
                elementBases.add(edition);
            }
        }

        return elementBases;
    }

    /**
     * Linear search that returns the first product matching the row at this position, or null for
     * headers, out-of-range positions or no match.
     */
    public DownloadedProductBase getEditionFromPosition(int position) {
        DownloadedProductBase product = null;

        List<ElementBase> elementBases = downloadedEditionsLiveData.getValue();
        if (elementBases != null && position >= 0 && position < elementBases.size()) {
            ElementBase elementBase = elementBases.get(position);
            if (elementBase != null && elementBase instanceof EditionElement) {
                List<DownloadedProductBase> downloadedProductBases = repositoryLiveData.getValue();

                if (downloadedProductBases != null && !downloadedProductBases.isEmpty()) {
                    for (DownloadedProductBase productBase : downloadedProductBases) {
                        // The match key is universe, edition code and publication date;
                        // getUniverse() must be non-null on every product, while a null edition
                        // only skips that product.
                        if (productBase != null && productBase.getUniverse().equals(((EditionElement) elementBase).universe) && productBase.getEdition() != null &&
                                productBase.getEdition().getCode().equals(((EditionElement) elementBase).editionKey) &&
                                productBase.getPublicationDate().equals(((EditionElement) elementBase).publicationDate)) {
                            product = productBase;
                            break;
                        }
                    }
                }
            }
        }

        return product;
    }

    @Override
    public void onCleared() {
        // Removing the sources stops the repository LiveData from holding observers that refer to
        // this view model.
        downloadedEditionsLiveData.removeSource(repositoryLiveData);
        sizeOfDownloadEditionsLiveData.removeSource(repositoryLiveData);
        super.onCleared();
    }

    /**
     * create ignores modelClass and always builds this class, so the factory must only be asked
     * for LibraryFragmentViewModel.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final NewspaperRepository newspaperRepository;
        private final AppExecutors appExecutors;

        public Factory(@NonNull BaseApplication application) {
            this.newspaperRepository = application.getNewsPaperRepository();
            this.appExecutors = application.getAppExecutors();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new LibraryFragmentViewModel(newspaperRepository, appExecutors);
        }
    }

    /**
     * Wires both mediators to the repository's downloaded-products LiveData; their values update
     * only while something observes them.
     */
    private LibraryFragmentViewModel(NewspaperRepository newspaperRepository, AppExecutors appExecutors) {
        this.newspaperRepository = newspaperRepository;
        downloadedEditionsLiveData = new MediatorLiveData<>();
        sizeOfDownloadEditionsLiveData = new MediatorLiveData<>();

        repositoryLiveData = newspaperRepository.getDownloadedProducts();

        downloadedEditionsLiveData.addSource(repositoryLiveData, new Observer<List<DownloadedProductBase>>() {
            @Override
            public void onChanged(@Nullable List<DownloadedProductBase> downloadedProductBases) {
                if (downloadedProductBases != null && downloadedProductBases.size() > 0) {
                    // Comparing rhs to lhs sorts by publication date in descending order, newest
                    // first, as transformListInViewObjectList expects.
                    Collections.sort(downloadedProductBases, new Comparator<DownloadedProductBase>() {
                        @Override
                        public int compare(DownloadedProductBase lhs, DownloadedProductBase rhs) {
                            return rhs.getPublicationDate().compareTo(lhs.getPublicationDate());
                        }
                    });

                    // postValue hands the list to the main thread later, and several posts made
                    // before it runs deliver only the last one.
                    downloadedEditionsLiveData.postValue(transformListInViewObjectList(downloadedProductBases));
                } else {
                    // Null rather than an empty list is posted, and the fragment treats both as
                    // empty.
                    downloadedEditionsLiveData.postValue(null);
                }
            }
        });

        sizeOfDownloadEditionsLiveData.addSource(repositoryLiveData, new Observer<List<DownloadedProductBase>>() {
            @Override
            public void onChanged(@Nullable List<DownloadedProductBase> downloadedProductBases) {
                // A null repository value leaves the previous summary in place, and an empty list
                // posts 0 and 0. Null products and null sizes add nothing to the total but still
                // count: sizes 10, null and 5 give number 3 and size 15.
                if (downloadedProductBases != null) {
                    long totalSize = 0;
                    for (DownloadedProductBase product : downloadedProductBases) {
                        if (product != null && product.fileSize != null) {
                            totalSize += product.fileSize;
                        }
                    }

                    sizeOfDownloadEditionsLiveData.postValue(new EditionNumberAndSize(downloadedProductBases.size(), totalSize));
                }
            }
        });
    }

    public LiveData<List<ElementBase>> getDownloadedProducts() {
        return downloadedEditionsLiveData;
    }

    public void removeEditionFromStorage(DownloadedProductBase editionToRemove) {
        // The repository's delete takes a list, so the single edition is wrapped in a one-element
        // list.
        newspaperRepository.deleteDownloadProducts(Collections.singletonList(editionToRemove));
    }

    public LiveData<EditionNumberAndSize> getSizeOfDownloadEditions() {
        return sizeOfDownloadEditionsLiveData;
    }

    /**
     * Mutable value pair for the summary label: how many products were downloaded and the sum of
     * their fileSize values.
     */
    public static class EditionNumberAndSize {
        public int number;
        public long size;

        public EditionNumberAndSize(int number, long size) {
            this.number = number;
            this.size = size;
        }
    }
}

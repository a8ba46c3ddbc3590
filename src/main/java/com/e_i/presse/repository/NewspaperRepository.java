/*
 * Gathers newspaper data: the list of downloaded products kept in storage, the date the kiosk was
 * last consulted, and dated editions fetched from a web service for a favorite edition code and a
 * selected digital edition code. Each method delegates to one storage or to one web-service
 * request, and the repository keeps no state of its own beyond its two storages.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.businessmodel.newspaper.KioskProducts;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.storage.preferences.DownloadedProductsStorage;
import com.e_i.presse.storage.preferences.KioskConsultationStorage;
import com.e_i.presse.webservice.newspaper.DatedEditionListWebservice;

import java.util.Date;
import java.util.List;

public class NewspaperRepository extends RepositoryBase {

    private final DownloadedProductsStorage productsStorage;

    private final KioskConsultationStorage kioskConsultationStorage;

    public NewspaperRepository(AppExecutors appExecutors, DownloadedProductsStorage productsStorage, KioskConsultationStorage kioskConsultationStorage ) {
        super(appExecutors);

        this.productsStorage = productsStorage;

        this.kioskConsultationStorage = kioskConsultationStorage;
    }

    public void addDownloadedProduct(DownloadedProductBase downloadedProductBase) {
        this.productsStorage.addDownloadedProduct(downloadedProductBase);
    }

    /**
     * Passes the whole list to the storage's list overload of addDownloadedProduct.
     */
    public void addDownloadedProducts(List<DownloadedProductBase> downloadedProductBase) {
        this.productsStorage.addDownloadedProduct(downloadedProductBase);
    }

    public void deleteDownloadProducts(List<DownloadedProductBase> deletedProducts) {
        this.productsStorage.removeDownloadedProducts(deletedProducts);
    }

    /**
     * Hands a new DatedEditionListWebservice, built from the two codes as given, to
     * startWebService.
     */
    public LiveData<ResourceBase<KioskProducts>> getDatedEditions(String favoriteEditionCode, String selectedDigitalEditionCode) {
        return startWebService(new DatedEditionListWebservice(favoriteEditionCode, selectedDigitalEditionCode));
    }

    public LiveData<List<DownloadedProductBase>> getDownloadedProducts() {
        return this.productsStorage.loadFromStorage();
    }

    /**
     * Reads the stored list directly, unlike getDownloadedProducts, which returns LiveData.
     */
    public List<DownloadedProductBase> getDownloadedProductsValue() {
        return this.productsStorage.loadFromStorageSynchronized();
    }

    /**
     * Returns the date last saved through setKioskLastConsultation.
     */
    public Date getKioskLastConsultation() {
        return kioskConsultationStorage.loadFromStorageSynchronized();
    }

    public void setKioskLastConsultation(Date date) {
        kioskConsultationStorage.saveToStorage(date);
    }
}

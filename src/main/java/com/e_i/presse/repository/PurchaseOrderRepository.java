/*
 * Gives app code one entry point for purchase state: the locally stored purchase order, a stored
 * purchase scenario string and a remote purchase-handling call. Each storage read comes either as
 * LiveData or as a direct value. The remote call runs through the base class's startWebService and
 * hands back its LiveData of resources unchanged.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.storage.preferences.PurchaseOrderStorage;
import com.e_i.presse.storage.preferences.PurchaseScenarioStorage;
import com.e_i.presse.webservice.purchase.HandlePurchaseWebservice;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;

public class PurchaseOrderRepository extends RepositoryBase {

    private final PurchaseOrderStorage storage;
    private final PurchaseScenarioStorage purchaseScenarioStorage;

    public PurchaseOrderRepository(AppExecutors appExecutors, PurchaseOrderStorage storage, PurchaseScenarioStorage purchaseScenarioStorage)
    {
        super(appExecutors);
        this.storage = storage;
        this.purchaseScenarioStorage = purchaseScenarioStorage;
    }

    public LiveData<PurchaseOrder> getPurchaseOrder()
    {
        return storage.loadFromStorage();
    }

    public void setPurchaseOrder(PurchaseOrder purchase)
    {
        storage.saveToStorage(purchase);
    }

    /**
     * Always returns a LiveData of resources. When StringUtils.isEmpty treats applicationId as
     * empty, no call starts and the LiveData carries a single ResourceError, so callers observe
     * this case exactly like a failed call. productId is not checked here.
     */
    public LiveData<ResourceBase<PurchaseOrderDto>> getPurchaseOrder(String applicationId, String productId) {
        if (!StringUtils.isEmpty(applicationId))
            return startWebService(new HandlePurchaseWebservice(applicationId, productId));
        else
        {
            MutableLiveData<ResourceBase<PurchaseOrderDto>> data = new MutableLiveData<>();
            // postValue rather than setValue lets this run off the main thread. The message is a
            // localized string resource and the return code is fixed at 0.
            data.postValue(new ResourceError<>(BaseApplication.getApplication().getString(com.e_i.presse.R.string.inapp_message_playstore_data_issue), 0));
            return data;
        }
    }

    public String getPurchaseScenarioValue()
    {
        // Returns the stored scenario string directly instead of through LiveData, so the caller
        // gets the value at once.
        return purchaseScenarioStorage.loadFromStorageSynchronized();
    }

    public void storePurchaseScenarioValue(String value)
    {
        purchaseScenarioStorage.saveToStorage(value);
    }
}

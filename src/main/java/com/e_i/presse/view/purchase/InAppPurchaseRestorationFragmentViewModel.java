/*
 * Holds the state of the purchase restoration screen: the stored purchase order from the
 * repository, and a mediator that relays restore progress as one-shot events. restoreOrder bridges
 * the billing helper's result LiveData into that mediator until a final state arrives, and it
 * saves a successfully restored order into the repository, which in turn updates the current-order
 * stream.
 */
package com.e_i.presse.view.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.billing.BillingHelper;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;

class InAppPurchaseRestorationFragmentViewModel extends ViewModel {

    // region [variables]

    private final BillingHelper billingHelper;
    private final PurchaseOrderRepository orderRepository;
    /**
     * Comes straight from the repository, so it changes whenever the repository's stored order
     * changes, including after a successful restore.
     */
    private final LiveData<PurchaseOrder> purchaseOrderLiveData;
    /**
     * Each value is wrapped in an Event so the fragment can act on a final result only once.
     */
    private final MediatorLiveData<Event<ResourceBase<PurchaseOrderDto>>> restorationLiveData;

    // endregion


    public LiveData<PurchaseOrder> getCurrentOrder() {
        return purchaseOrderLiveData;
    }

    public LiveData<Event<ResourceBase<PurchaseOrderDto>>> getRestoringOrder() {
        return restorationLiveData;
    }

    public void restoreOrder(final boolean isUserAuthenticated) {
        // Each call takes the LiveData returned by the billing helper for this restore and
        // attaches it as a source until its first non-loading value.
        final LiveData<ResourceBase<PurchaseOrderDto>> liveData = billingHelper.restorePurchase(isUserAuthenticated);
        restorationLiveData.addSource(liveData, new Observer<ResourceBase<PurchaseOrderDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<PurchaseOrderDto> purchaseOrderResource) {
                if (purchaseOrderResource != null) {
                    if (!purchaseOrderResource.isLoading()) {
                        // Detaching on the first final value stops any later emissions of this
                        // restore from reaching the screen.
                        restorationLiveData.removeSource(liveData);
                        // The order is stored only on success with both the DTO and its order
                        // present, so a success without an order updates nothing.
                        if (purchaseOrderResource.isSuccess() && purchaseOrderResource.getData() != null && purchaseOrderResource.getData().getPurchaseOrder() != null) {
                            orderRepository.setPurchaseOrder(purchaseOrderResource.getData().getPurchaseOrder());
                        }
                        restorationLiveData.postValue(new Event<>(purchaseOrderResource));
                    } else {
                        // Loading values are re-emitted as a fresh ResourceLoading, so the
                        // fragment sees only the loading state and not any partial data.
                        restorationLiveData.postValue(new Event<>(new ResourceLoading<PurchaseOrderDto>()));
                    }
                }
            }
        });
    }

    /**
     * Private, so instances are created only through Factory.
     */
    private InAppPurchaseRestorationFragmentViewModel(BillingHelper billingHelper, PurchaseOrderRepository orderRepository) {
        this.billingHelper = billingHelper;
        this.orderRepository = orderRepository;
        purchaseOrderLiveData = orderRepository.getPurchaseOrder();
        restorationLiveData = new MediatorLiveData<>();
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        // region [variables]

        private final BillingHelper billingHelper;
        private final PurchaseOrderRepository orderRepository;

        // endregion


        public Factory(@NonNull BaseApplication baseApplication) {
            this.billingHelper = baseApplication.getBillingHelper();
            this.orderRepository = baseApplication.getOrderRepository();
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Always builds this view model regardless of modelClass, using the application's
            // billing helper and order repository.
            return (T) new InAppPurchaseRestorationFragmentViewModel(billingHelper, orderRepository);
        }
    }
}

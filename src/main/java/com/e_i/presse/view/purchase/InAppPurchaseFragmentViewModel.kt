/*
 * Runs an in-app purchase screen. It exposes the billing helper's product information, starts a
 * purchase for the chosen product and passes the billing result on to the UI. Products are stored
 * by id when their display is tagged, and productId picks the one that is bought and tagged as
 * purchased. It also tracks the current user, reporting whether one is signed in and whether the
 * user has changed.
 */
package com.e_i.presse.view.purchase

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.User
import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.billing.BillingHelper
import com.e_i.presse.repository.PurchaseOrderRepository
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.webservice.purchase.PurchaseOrderDto

class InAppPurchaseFragmentViewModel private constructor(private val purchaseOrderRepository: PurchaseOrderRepository,
                                                         userRepository: UserRepository,
                                                         private val billingHelper: BillingHelper,
                                                         private val purchaseOrigin: String) : ViewModel() {
    private val hasUserAuthenticated = MutableLiveData<Boolean>()
    private val isUserAuthenticated = MutableLiveData<Boolean>()

    var productId: String? = null
    private val inAppPurchaseLiveData = MediatorLiveData<ResourceBase<PurchaseOrderDto>>()
    var userValue: User? = null
    private var inAppProductSubtitle = ""
    /**
     * Filled by tagProductDisplay and never cleared. A later product with the same id replaces the
     * earlier one.
     */
    private val productList = HashMap<String, Product?>()


    fun launchInAppPurchase(activity: Activity?, isUserAuthenticated: Boolean) {
        // If productId is null or was never tagged, the lookup returns null, and the billing
        // helper receives null.
        val inAppPurchaseFromGoogleBillingSdkLiveData = billingHelper.purchase(activity, productList[productId], isUserAuthenticated, productId)
        // Each call adds a new source. It stays attached through loading states and is removed at
        // the first result that is not loading.
        inAppPurchaseLiveData.addSource(inAppPurchaseFromGoogleBillingSdkLiveData) { responseResource: ResourceBase<PurchaseOrderDto>? ->
            if (responseResource != null) {
                if (!responseResource.isLoading) {
                    inAppPurchaseLiveData.removeSource(inAppPurchaseFromGoogleBillingSdkLiveData)
                    if (responseResource.isSuccess) {
                        if (responseResource.data?.purchaseOrder != null) {
                            // Only a successful result with a purchase order is stored, and this
                            // happens before observers receive the result.
                            purchaseOrderRepository.setPurchaseOrder(responseResource.data!!.purchaseOrder)
                        }
                    }
                    inAppPurchaseLiveData.postValue(responseResource)
                } else {
                    // A loading emission is replaced by a new loading resource with no data
                    // instead of being passed on.
                    val loading: ResourceBase<PurchaseOrderDto> = ResourceLoading(null)
                    inAppPurchaseLiveData.postValue(loading)
                }
            }
        }
    }

    val inAppProductsInformation: LiveData<ResourceBase<InAppPageInformation>>
        get() = billingHelper.availableProducts

    fun getInAppPurchase(): LiveData<ResourceBase<PurchaseOrderDto>> {
        return inAppPurchaseLiveData
    }

    fun setProductSubtitle(subtitle: String) {
        this.inAppProductSubtitle = subtitle
    }

    fun hasUserAuthenticated(): LiveData<Boolean> {
        return hasUserAuthenticated
    }

    fun isUserAuthenticated(): LiveData<Boolean> {
        return isUserAuthenticated
    }

    fun tagProductDisplay(productList: List<Product>?) {
        if (productList != null) {
            val listInfo: MutableList<Product.TagInformation> = ArrayList()
            for (product in productList) {
                this.productList[product.id] = product
                // Products without tag information stay in the map but are left out of the
                // analytics list.
                product.tagInformation?.let { listInfo.add(it) }
            }
            AnalyticsHelper.tagInAppProductDisplay(listInfo)
        }
    }

    fun tagSuccessfulPurchase(transactionId: String?) {
        AnalyticsHelper.tagUserHasPurchaseProduct(productList[productId], transactionId)
    }

    class Factory(baseApplication: BaseApplication, private val origin: String) : ViewModelProvider.NewInstanceFactory() {
        private val purchaseOrderRepository: PurchaseOrderRepository = baseApplication.orderRepository
        private val userRepository: UserRepository = baseApplication.userRepository
        private val billingHelper: BillingHelper = baseApplication.billingHelper
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return InAppPurchaseFragmentViewModel(purchaseOrderRepository,
                    userRepository, billingHelper, origin) as T
        }
    }

    /**
     * The property initializers above run first, so this replaces userValue with the user current
     * at construction, and a later emission of that same user posts nothing.
     */
    init {
        val user = userRepository.currentUser
        this.userValue = user.getValue();
        // The user source is attached to the purchase mediator, so this callback runs only while
        // getInAppPurchase has an active observer. For example, null then A posts true, A then A
        // posts nothing, and A then B or A then null posts true.
        inAppPurchaseLiveData.addSource(user) { currentUser: User? ->
            if ((this.userValue == null && currentUser != null)
                    || (this.userValue != null && this.userValue != currentUser)) {
                this.userValue = currentUser;
                this.hasUserAuthenticated.postValue(true);
            }
            this.isUserAuthenticated.postValue(currentUser != null)
        }
    }
}

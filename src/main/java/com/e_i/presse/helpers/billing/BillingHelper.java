/*
 * Wraps the Play Billing client to list subscription products, launch a purchase and restore owned
 * subscriptions. The server-side purchase order is reported through the purchaseOrder live data,
 * and each public purchase or restore call replaces it. Every store request goes through
 * executeRequest, which connects the client first when needed. Purchases returned by the store,
 * from the purchase flow via onPurchasesUpdated or from a purchases query, are sent to the order
 * repository for validation. A success stores the order and any returned credentials, and an
 * expired order gets its purchase consumed. Two sets stop the same purchase or token from being
 * handled twice within one run.
 */
package com.e_i.presse.helpers.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.e_i.presse.AppExecutors;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.purchase.InAppPageInformation;
import com.e_i.presse.businessmodel.purchase.Product;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.NetworkBoundResource2;
import com.e_i.presse.core.repository.NetworkResponse;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.repository.ResourceInitial;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.InAppPageInformationRepository;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;
import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Return code of a ResourceError from getPurchaseOrder that marks the order as expired, which
     * makes handlePurchase consume the purchase.
     */
    private static final int ORDER_EXPIRED_ERROR_CODE = 411;

    /**
     * Set true only when setup answers OK and set false on disconnect; executeRequest reads it to
     * choose between running now and connecting first.
     */
    private boolean isServiceConnected = false;
    private final String noDataText;
    private final String dataErrorText;

    /**
     * Tokens whose consume call is in flight; a token already here is skipped, and the consume
     * reply removes it.
     */
    private Set<String> tokensToBeConsumed = new HashSet<>();
    /**
     * Purchases already sent for validation in the current run, compared by Purchase equality;
     * cleared when an outside purchase or restore call starts a new run.
     */
    private Set<Purchase> purchasesToBeValidated = new HashSet<>();
    final AppExecutors appExecutors;
    private final PurchaseOrderRepository repository;
    private final InAppPageInformationRepository inAppPageInformationRepository;
    private final UserRepository userRepository;
    final BillingClient billingClient;
    /**
     * Null until the first purchase or restore call; observers of an older instance get nothing
     * once a new run replaces it.
     */
    private MediatorLiveData<ResourceBase<PurchaseOrderDto>> purchaseOrder = null;
    private boolean isUserAuthenticated = false;
    /**
     * Hours the cached product page stays fresh; shouldFetch compares the current time with
     * lastUpdateTime plus this value.
     */
    private int CACHE_DURATION = 2;
    private Date lastUpdateTime = null;
    /**
     * Cached page and its fetch time, both written only by a successful saveCallResult.
     */
    private InAppPageInformation inAppPageformation = null;
    /**
     * Store details from the last successful product query; purchase looks the chosen id up here,
     * so it finds nothing until getAvailableProducts has loaded details.
     */
    private List<ProductDetails> productDetailsList;

    public BillingHelper( Context context, AppExecutors appExecutors, PurchaseOrderRepository repository,  UserRepository userRepository, InAppPageInformationRepository inAppPageInformationRepository) {
        this.repository = repository;
        this.inAppPageInformationRepository = inAppPageInformationRepository;
        this.appExecutors = appExecutors;
        this.userRepository = userRepository;
        // The helper is its own purchases listener, so purchase-flow results arrive in
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Restore errors use these texts: the first when the store lists no purchase, the second
        // when the store query fails.
        noDataText = context.getString(R.string.inapp_message_playstore_nopurchase_issue);
        dataErrorText = context.getString(R.string.inapp_message_playstore_data_issue);

        productDetailsList = new ArrayList<>();
    }

    /**
     * Consumes a purchase so the product can be bought again, then runs onConsumeRunnable through
     * executeRequest. An empty token does nothing, and a token already in flight returns at once
     * without running the runnable.
     */
    private void consumeProduct(String purchaseToken, Runnable onConsumeRunnable) {
        if (!StringUtils.isEmpty(purchaseToken)) {
            if(tokensToBeConsumed.contains(purchaseToken))
                return;

            tokensToBeConsumed.add(purchaseToken);
            final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    // The reply is handled the same whatever its result code, so the runnable also
                    // follows a failed consume; removing the token lets a later run consume it
                    // again.
                    tokensToBeConsumed.remove(purchaseToken);
                    if(onConsumeRunnable != null)
                        executeRequest(onConsumeRunnable);
                }
            };

            executeRequest(new Runnable() {
                @Override
                public void run() {
                    final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
                    billingClient.consumeAsync(consumeParams, onConsumeListener);
                }
            });
        }
    }

    /**
     * A null runnable does nothing. When disconnected, each call starts its own connection
     * attempt, and the runnable runs only if that setup answers OK; on any other setup result it
     * is dropped.
     */
    private void executeRequest(Runnable runnable) {
        if(runnable != null) {
            if (isServiceConnected) {
                runnable.run();
            } else {
                startServiceConnection(runnable);
            }
        }
    }

    /**
     * Linear search by product id; returns null when the id is unknown or no details are loaded
     * yet, and purchaseInternal then sets an error.
     */
    private ProductDetails getProductDetailById(String productId) {
        for (ProductDetails productDetail : productDetailsList) {
            if (productDetail.getProductId().equals(productId)) {
                return productDetail;
            }
        }
        return null;
    }

    /**
     * Validates one store purchase with the server, using its token and its first product id, and
     * mirrors every resource the repository emits into purchaseOrder. A purchase already seen in
     * this run returns without work.
     */
    private void handlePurchase(Purchase purchase, Runnable onPurchaseConsumed) {
        if (purchase != null) {
            boolean isHandled = purchasesToBeValidated.contains(purchase);
            if (isHandled)
                return;
            else
                purchasesToBeValidated.add(purchase);
            LiveData<ResourceBase<PurchaseOrderDto>> purchaseResponseData = repository.getPurchaseOrder(purchase.getPurchaseToken(), purchase.getProducts().get(0));
            // The source stays attached to purchaseOrder, so every later loading, success or error
            // emission of the repository data is forwarded.
            this.purchaseOrder.addSource(purchaseResponseData, new Observer<ResourceBase<PurchaseOrderDto>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<PurchaseOrderDto> purchaseOrderResource) {
                    if (purchaseOrderResource != null) {
                        purchaseOrder.setValue(purchaseOrderResource);
                        if (purchaseOrderResource.isSuccess() && purchaseOrderResource.getData() != null) {
                            // Credentials are stored only when the reply carries both email and
                            // password; the user is then flagged anonymous and the session marked
                            // as having bought in-app.
                            if(!StringUtils.isEmpty(purchaseOrderResource.getData().getEmail()) && !StringUtils.isEmpty(purchaseOrderResource.getData().getPassword())) {
                                userRepository.setUserEmail(purchaseOrderResource.getData().getEmail());
                                userRepository.setUserPassword(purchaseOrderResource.getData().getPassword());
                                userRepository.setIsUserAnonymous(true);
                                SessionData.setHasUserPurchasedInAppInThisSession(true);
                            }
                            PurchaseOrder purchaseOrder = purchaseOrderResource.getData().getPurchaseOrder();
                            // The order is stored even when no credentials came back.
                            repository.setPurchaseOrder(purchaseOrder);
                        } else if (purchaseOrderResource.isError()) {
                            // An expired order is consumed so that it can be bought again
                            if (((ResourceError) purchaseOrderResource).returnCode == ORDER_EXPIRED_ERROR_CODE) {
                                // onPurchaseConsumed is null for purchases from onPurchasesUpdated
                                // and from a plain restore, so only the restore started by
                                // purchaseInternal goes on to retry the purchase after consuming.
                                consumeProduct(purchase.getPurchaseToken(), onPurchaseConsumed);
                            }
                            // Any error clears the stored order, whether or not it was the expired
                            // code.
                            repository.setPurchaseOrder(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Launches the store purchase screen for one subscription. An outside call (isInternalCall
     * false) starts a new run with fresh live data and empty sets. The retry after consuming an
     * owned item keeps them, so the same observers see the second attempt. Because setValue is
     * used, calls must come from the main thread.
     */
    final LiveData<ResourceBase<PurchaseOrderDto>> purchaseInternal(final Activity activity, final ProductDetails productDetail, boolean isInternalCall) {
        if (!isInternalCall) {
            purchaseOrder = new MediatorLiveData<>();
            purchasesToBeValidated.clear();
            tokensToBeConsumed.clear();
        }

        // A null activity or null product details set an error at once and no store request is
        // made.
        if (activity == null) {
            purchaseOrder.setValue(new ResourceError<>("No activity", 0));
        } else if (productDetail == null) {
            purchaseOrder.setValue(new ResourceError<>("", 0));
        } else {
            final Runnable o = new Runnable() {
                @Override
                public void run() {
                    // Whatever thread executeRequest runs this on, the launch is posted to the
                    // main thread executor.
                    appExecutors.mainThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first subscription offer is used, so the offer at index 0
                            // decides what is charged.
                            String offerToken = productDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetail)
                                    .setOfferToken(offerToken)
                                    .build());

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
                            // Item already owned: owned purchases are restored with a runnable. If
                            // the server answers 411 for one, consumeProduct runs, and its reply
                            // calls purchaseInternal again with isInternalCall true. The flow then
                            // relaunches on the same purchaseOrder.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                restorePurchase(new Runnable() {
                                    @Override
                                    public void run() {
                                        purchaseInternal(activity, productDetail, true);
                                    }
                                });
                            }
                        }
                    });
                }
            };
            // Loading is set before connecting, so observers see it even if setup never answers
            // OK.
            purchaseOrder.setValue(new ResourceLoading<>());
            executeRequest(o);
        }
        return purchaseOrder;
    }

    /**
     * Builds the product page in three steps: it fetches page definitions from the server, asks
     * the store for details of each listed subscription id, and fills in prices. It then emits the
     * first page whose products all exist in the store. A successful result is cached for
     * CACHE_DURATION hours.
     */
    public LiveData<ResourceBase<InAppPageInformation>> getAvailableProducts() {
        return new NetworkBoundResource2<InAppPageInformation, NetworkResponse<InAppPageInformation>>(appExecutors) {
            @Override
            @NonNull
            public LiveData<NetworkResponse<InAppPageInformation>> createCall() {
                final LiveData<ResourceBase<List<InAppPageInformation>>> liveData = inAppPageInformationRepository.getInAppProductsInformation();
                final MediatorLiveData<NetworkResponse<InAppPageInformation>> inAppPageInformationData = new MediatorLiveData<>();
                inAppPageInformationData.addSource(liveData, new Observer<ResourceBase<List<InAppPageInformation>>>() {
                    @Override
                    public void onChanged(ResourceBase<List<InAppPageInformation>> inAppPageInformationResource) {
                        // Loading emissions are skipped; the first other emission removes the
                        // source, so the page list is read once per call.
                        if (inAppPageInformationResource != null && !inAppPageInformationResource.isLoading()) {
                            inAppPageInformationData.removeSource(liveData);
                            // A non-final resource, or one without data, ends in the error
                            // response posted below instead of a store query.
                            if(inAppPageInformationResource.isFinal() && inAppPageInformationResource.getData() != null) {

                                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                                for (InAppPageInformation inAppPageInformation : inAppPageInformationResource.getData()) {
                                    if (inAppPageInformation != null && inAppPageInformation.getProducts() != null) {
                                        for (Product product : inAppPageInformation.getProducts()) {
                                            // Every product of every page is queried as a
                                            // subscription; an id listed on two pages is added
                                            // twice.
                                            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.getId()).setProductType(BillingClient.ProductType.SUBS).build());
                                        }
                                    }
                                }
                                // With no product ids, no store query is made and this call's live
                                // data receives no value.
                                if (!productList.isEmpty()) {
                                    final Runnable runnable = () -> {
                                        QueryProductDetailsParams queryProductDetailsParams =
                                                QueryProductDetailsParams.newBuilder()
                                                        .setProductList(productList)
                                                        .build();
                                        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                                new ProductDetailsResponseListener() {
                                                    @Override
                                                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                                                        // A non-OK reply posts nothing and leaves the
                                                        // previously kept details in place.
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            // Replacing the shared list is what lets purchase
                                                            // find the chosen product id later.
                                                            BillingHelper.this.productDetailsList.clear();
                                                            BillingHelper.this.productDetailsList.addAll(productDetailsList);
                                                            Map<String, ProductDetails> productDetailsMap = new HashMap<>();
                                                            for (ProductDetails productDetails : productDetailsList) {
                                                                productDetailsMap.put(productDetails.getProductId(), productDetails);
                                                            }
                                                            // Posts the first page whose products all have store details
                                                            for (InAppPageInformation inAppPageInformation : inAppPageInformationResource.getData()) {
                                                                // A null page, or one without a product list, keeps
                                                                // this true and is posted as it stands.
                                                                boolean productDetailsMatch = true;
                                                                if (inAppPageInformation != null && inAppPageInformation.getProducts() != null) {
                                                                    for (Product product : inAppPageInformation.getProducts()) {
                                                                        if (productDetailsMap.containsKey(product.getId())) {
                                                                            ProductDetails productDetails = productDetailsMap.get(product.getId());
                                                                            // A product whose details have no offer or no
                                                                            // pricing phase keeps its current prices but still
                                                                            // counts as matching.
                                                                            if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty() && !productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
                                                                                // Two phases are read as promotion then recurring:
                                                                                // phases priced 1.99 then 9.99 give promotion 1.99
                                                                                // and recurring 9.99. One phase, or three or more,
                                                                                // put the first phase's price in both.
                                                                                if (productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() == 2) {
                                                                                    product.setPromotionPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                                                                    product.setRecurringPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice());
                                                                                } else {
                                                                                    product.setPromotionPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                                                                    product.setRecurringPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                                                                }
                                                                            }
                                                                        } else {
                                                                            // One missing id rejects the whole page. Example:
                                                                            // page A lists x and y, the store knows only x, and
                                                                            // page B lists x; A is skipped and B is posted.
                                                                            productDetailsMatch = false;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                if (productDetailsMatch) {
                                                                    inAppPageInformationData.postValue(new NetworkResponse<>(inAppPageInformation));
                                                                    // Only the first matching page is posted; if none
                                                                    // matches, nothing is posted.
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                        );
                                    };
                                    executeRequest(runnable);
                                }
                            } else {
                                inAppPageInformationData.postValue(new NetworkResponse<>(new Exception("data is null")));
                            }
                        }
                    }
                });

                return inAppPageInformationData;
            }

            @Override
            @NonNull
            public LiveData<InAppPageInformation> loadFromDb() {
                // Hands back the cached page, which is null before the first successful fetch.
                MutableLiveData<InAppPageInformation> mutableLiveData = new MediatorLiveData<>();
                mutableLiveData.setValue(inAppPageformation);
                return mutableLiveData;
            }

            @Override
            public void saveCallResult(@NonNull NetworkResponse<InAppPageInformation> liveData) {
                // A failed response leaves the cache and time unchanged, so the next call fetches
                // again.
                if (liveData.successful) {
                    inAppPageformation = liveData.result;
                    lastUpdateTime = new Date();
                }
            }

            @Override
            public boolean shouldFetch(@Nullable InAppPageInformation data) {
                // Fetches when nothing is cached or the cache has passed its lifetime. Example:
                // cached at 10:00 with CACHE_DURATION 2 gives true from just after 12:00.
                return inAppPageformation == null || lastUpdateTime == null || new Date().after(DateExtensionKt._addHours(lastUpdateTime, CACHE_DURATION));
            }
        }.asLiveData();
    }

    /**
     * Store callback after a purchase flow. OK records the completed scenario and validates each
     * purchase without a consume runnable. A cancel or any other code resets purchaseOrder to its
     * initial state and records the abandoned scenario.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        int resultCode = billingResult.getResponseCode();

        switch (resultCode) {
            case BillingClient.BillingResponseCode.OK:
                repository.storePurchaseScenarioValue("completed");
                OneSignalHelper.triggerPurchaseScenario("completed");
                // An OK with no purchases only logs, and purchaseOrder keeps its loading value.
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, null);
                    }
                } else {
                    Log.i("onPurchasesUpdated() - no purchases");
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                // An initial resource, not an error, tells observers the flow ended without a
                // purchase.
                purchaseOrder.postValue(new ResourceInitial<>());
                repository.storePurchaseScenarioValue("abandonned");
                Log.i("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                break;

            default:
                purchaseOrder.postValue(new ResourceInitial<>());
                repository.storePurchaseScenarioValue("abandonned");
                Log.w("onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * The product argument only feeds the checkout analytics event; the store details come from
     * productSubscriptionId, and a new run starts.
     */
    public LiveData<ResourceBase<PurchaseOrderDto>> purchase(final Activity activity, Product product, boolean  isUserAuthenticated, String productSubscriptionId) {
        this.isUserAuthenticated = isUserAuthenticated;
        AnalyticsHelper.tagUserHasBeginCheckout(product);
        return purchaseInternal(activity, getProductDetailById(productSubscriptionId), false);
    }

    public LiveData<ResourceBase<PurchaseOrderDto>> restorePurchase( boolean isUserAuthenticated) {
        this.isUserAuthenticated = isUserAuthenticated;
        // A null runnable marks this as an outside call, so a new run starts.
        return restorePurchase(null);
    }

    /**
     * Queries the owned subscriptions and validates each one. A non-null runnable comes from
     * purchaseInternal's already-owned case; it keeps the current purchaseOrder and sets and is
     * passed on to each purchase.
     */
    private LiveData<ResourceBase<PurchaseOrderDto>> restorePurchase(final Runnable onPurchaseConsumed) {
        if (onPurchaseConsumed == null) {
            purchaseOrder = new MediatorLiveData<>();
            purchasesToBeValidated.clear();
            tokensToBeConsumed.clear();
        }

        final Runnable o = new Runnable() {
            @Override
            public void run() {
                 billingClient.queryPurchasesAsync(
                         QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                         (billingResult, list) -> {
                     // OK with purchases validates each; OK with none sets the no-purchase error;
                     // any other code sets the data error carrying that code.
                     if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                         if (list.size() > 0) {
                             for (Purchase purchase : list) {
                                 handlePurchase(purchase, onPurchaseConsumed);
                             }
                         } else {
                             purchaseOrder.setValue(new ResourceError<>(noDataText));
                         }
                     } else {
                         purchaseOrder.setValue(new ResourceError<>(dataErrorText, billingResult.getResponseCode()));
                     }
                 });
            }
        };
        // Loading is set before the query, even before a needed connection completes.
        purchaseOrder.setValue(new ResourceLoading<>());
        executeRequest(o);
        return purchaseOrder;
    }

    /**
     * Connects the client and, on an OK setup, sets the flag and then runs the pending request
     * once. A non-OK setup drops the request without setting any result. A disconnect clears the
     * flag, so the next executeRequest connects again.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                int billingResponseCode = billingResult.getResponseCode();

                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null)
                        executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
            }
        });
    }
}

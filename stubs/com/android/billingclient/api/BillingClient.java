// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library), whose billing service, the
// Play Store's, can't be had here. The connection sets up at once; product details come from the store's listing
// (StoreCatalogue); a billing flow opens nothing that can take payment, so the user never pays and the flow ends
// as canceled; the store holds only the purchases that a test puts there (StoreCatalogue.hold); a consumption is
// accepted. Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainThread.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = StoreCatalogue.details(product.productId, product.productType);
            if (details != null) found.add(details);
        }
        mainThread.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Nothing here can take a payment: the flow ends as the user leaving it, told to the listener as well. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult canceled = result(BillingResponseCode.USER_CANCELED);
        mainThread.post(() -> listener.onPurchasesUpdated(canceled, null));
        return canceled;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        mainThread.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                StoreCatalogue.held(params.productType)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        mainThread.post(() -> consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

// Data of the Play Billing stand-in (com.android.billingclient.api): the Play Store's listing of the app's
// subscriptions, the product ids that the backend stand-in's gbel/getproducts offers. Each has one offer: its
// first period at the promotion price, then the recurring price. And the subscriptions that the device's store
// account holds: the stand-in makes none itself, only a test's own call puts a purchase there (hold).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StoreCatalogue {

    // product id, formatted price of each pricing phase
    private static final String[][] SUBSCRIPTIONS = {
            {"lorraine_info_mensuel", "0,99 €", "9,99 €"},
            {"lorraine_info_annuel", "79,99 €", "99,99 €"},
    };

    private static final List<Purchase> HELD = Collections.synchronizedList(new ArrayList<>());

    private StoreCatalogue() {
    }

    /** A test's own call: the store account holds the subscription, as after a payment on a paying device. */
    public static void hold(Purchase purchase) {
        HELD.add(purchase);
    }

    /** A test's own call: the store account of a new device, which holds nothing. */
    public static void forgetPurchases() {
        HELD.clear();
    }

    /** The purchases of the type that the store account holds. */
    static List<Purchase> held(String productType) {
        return BillingClient.ProductType.SUBS.equals(productType) ? new ArrayList<>(HELD) : new ArrayList<>();
    }

    /** The store's details of the product, or null when the store lists no such product of that type. */
    static ProductDetails details(String productId, String productType) {
        if (!BillingClient.ProductType.SUBS.equals(productType)) return null;
        for (String[] subscription : SUBSCRIPTIONS) {
            if (subscription[0].equals(productId)) {
                List<ProductDetails.PricingPhase> phases = new ArrayList<>();
                for (int i = 1; i < subscription.length; i++) phases.add(new ProductDetails.PricingPhase(subscription[i]));
                return new ProductDetails(productId, Collections.singletonList(
                        new ProductDetails.SubscriptionOfferDetails(productId + ":offre", phases)));
            }
        }
        return null;
    }
}

// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Google Play Billing Library): the type of the
// purchases asked for; the stand-in's store holds none of any type.
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}

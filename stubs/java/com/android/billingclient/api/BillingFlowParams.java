// Stand-in for part of Google Play Billing: the product to buy and the
// developer payload (order id) set with b(...), which the purchase carries back in a().a().
package com.android.billingclient.api;

public final class BillingFlowParams {
    SkuDetails skuDetails;
    String payload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder b(String payload) {
            params.payload = payload;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}

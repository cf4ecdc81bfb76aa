// Stand-in for Play Billing.
package com.android.billingclient.api;

/**
 * Here the builder is itself the params.
 */
public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder extends BillingFlowParams {
        public Builder setSkuDetails(SkuDetails skuDetails) { this.skuDetails = skuDetails; return this; }
        public BillingFlowParams build() { return this; }
    }
}

// Stand-in for Play Billing's SkuDetails (not served here): a product with the members
// BillingManager calls, under the names it calls them by.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String subscriptionPeriod;

    /** subscriptionPeriod: an ISO 8601 period such as P1M. */
    public SkuDetails(String sku, String price, String subscriptionPeriod) {
        this.sku = sku;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    /** The formatted price. */
    public String a() {
        return price;
    }

    /** The product id. */
    public String b() {
        return sku;
    }

    /** The subscription period. */
    public String c() {
        return subscriptionPeriod;
    }
}

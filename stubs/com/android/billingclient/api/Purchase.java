// Stand-in for Play Billing's Purchase (not served here): a subscription purchase with the
// members BillingManager calls, under the names it calls them by.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final ArrayList<String> skus = new ArrayList<>();
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    /** purchaseState: 1 purchased, 2 pending. */
    public Purchase(String sku, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.skus.add(sku);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    /** The purchase state. */
    public int b() {
        return purchaseState;
    }

    /** The purchase token. */
    public String c() {
        return purchaseToken;
    }

    /** The product ids bought. */
    public ArrayList<String> e() {
        return skus;
    }

    /** Whether the purchase was acknowledged. */
    public boolean f() {
        return acknowledged;
    }
}

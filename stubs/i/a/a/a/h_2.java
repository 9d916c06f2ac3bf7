// Stand-in for Play Billing's BillingFlowParams and its builder (not served here), under the
// names BillingManager uses.
package i.a.a.a;

import com.android.billingclient.api.SkuDetails;

public class h_2 {
    final SkuDetails skuDetails;

    private h_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** A new builder. */
    public static a a() {
        return new a();
    }

    public static class a {
        private SkuDetails skuDetails;

        /** Builds the params. */
        public h_2 a() {
            return new h_2(skuDetails);
        }

        /** Sets the product to buy. */
        public void b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }
    }
}

// Stand-in for Play Billing's AcknowledgePurchaseParams and its builder (not served here),
// under the names BillingManager uses.
package i.a.a.a;

public class a {
    final String purchaseToken;

    private a(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** A new builder. */
    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String purchaseToken;

        /** Builds the params. */
        public a a() {
            return new a(purchaseToken);
        }

        /** Sets the token of the purchase to acknowledge. */
        public void b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }
}

// Stand-in for Play Billing's SkuDetailsParams and its builder (not served here), under the
// names BillingManager uses.
package i.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class l_2 {
    final List<String> skus;
    final String skuType;

    private l_2(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    /** A new builder. */
    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus = new ArrayList<>();
        private String skuType;

        /** Builds the params. */
        public l_2 a() {
            return new l_2(skus, skuType);
        }

        /** Sets the product ids to look up. */
        public void b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
        }

        /** Sets the product type ("subs"). */
        public void c(String skuType) {
            this.skuType = skuType;
        }
    }
}

/*
 * Lets flatMapIterable treat a purchase list as its own Iterable, so each Purchase is emitted
 * separately. The same list instance is returned unchanged.
 */
package media.tv.client.core.billing;

import com.android.billingclient.api.Purchase;

import io.reactivex.functions.Function;

import java.util.List;

public final class PurchaseFlattener implements Function<List<Purchase>, Iterable<Purchase>> {
    public static final PurchaseFlattener INSTANCE = new PurchaseFlattener();

    @Override
    public final Iterable<Purchase> apply(List<Purchase> purchases) throws Exception {
        BillingManager.asIterable(purchases);
        return purchases;
    }
}

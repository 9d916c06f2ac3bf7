package media.tv.client.core.billing;

import com.android.billingclient.api.Purchase;

import j.a.y.d_2;

import java.util.List;

public final class PurchaseFlattener implements d_2<List<Purchase>, Iterable<Purchase>> {
    public static final PurchaseFlattener INSTANCE = new PurchaseFlattener();

    @Override
    public final Iterable<Purchase> a(List<Purchase> purchases) throws Exception {
        BillingManager.asIterable(purchases);
        return purchases;
    }
}

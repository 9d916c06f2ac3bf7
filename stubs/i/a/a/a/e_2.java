// Stand-in for Play Billing's BillingClient and its builder (not served here), under the names
// BillingManager uses. It answers as a store where nothing has been paid: it connects, lists no
// subscriptions and no purchases until a test's own call adds them (addSkuDetails, addPurchase),
// and a launched purchase flow stays open until a test's own call ends it (endPurchaseFlow).
package i.a.a.a;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    private static final String SUBS = "subs";

    private final k_2 listener;
    private final List<SkuDetails> subscriptions = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;
    private h_2 openFlow;

    private e_2(k_2 listener) {
        this.listener = listener;
    }

    /** A new builder. */
    public static a d(Context context) {
        return new a();
    }

    public static class a {
        private k_2 listener;

        /** Builds the client. */
        public e_2 a() {
            return new e_2(listener);
        }

        /** Enables pending purchases. */
        public void b() {
        }

        /** Sets the listener of purchase results. */
        public void c(k_2 listener) {
            this.listener = listener;
        }
    }

    /** Acknowledges a purchase. */
    public void a(i.a.a.a.a params, b responseListener) {
        int code = 8;
        synchronized (this) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.c().equals(params.purchaseToken)) {
                    purchases.set(i, new Purchase(purchase.e().get(0), purchase.b(), purchase.c(), true));
                    code = 0;
                }
            }
        }
        responseListener.a(new i_2(code));
    }

    /** Whether the client is connected. */
    public synchronized boolean b() {
        return ready;
    }

    /** Launches the purchase flow of a product; its result goes to the purchases listener. */
    public i_2 c(Activity activity, h_2 params) {
        synchronized (this) {
            if (!ready) {
                return new i_2(-1);
            }
            openFlow = params;
        }
        return new i_2(0);
    }

    /** Looks up the products of the given ids. */
    public void e(l_2 params, m responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        int code;
        synchronized (this) {
            code = ready ? 0 : -1;
            if (SUBS.equals(params.skuType)) {
                for (SkuDetails details : subscriptions) {
                    if (params.skus.contains(details.b())) {
                        found.add(details);
                    }
                }
            }
        }
        responseListener.a(new i_2(code), found);
    }

    /** Connects. */
    public void f(g_2 stateListener) {
        synchronized (this) {
            ready = true;
        }
        stateListener.a(new i_2(0));
    }

    /** The user's purchases of the given product type. */
    public synchronized List<Purchase> queryPurchases(String skuType) {
        return SUBS.equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<>();
    }

    /** Test call: the store offers this subscription. */
    public synchronized void addSkuDetails(SkuDetails details) {
        subscriptions.add(details);
    }

    /** Test call: the user holds this subscription purchase. */
    public synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Test call: whether a purchase flow is open. */
    public synchronized boolean isPurchaseFlowOpen() {
        return openFlow != null;
    }

    /**
     * Test call: the open purchase flow ends with this response code, as the user's choice would
     * end it; 0 buys the product.
     */
    public void endPurchaseFlow(int responseCode) {
        List<Purchase> bought = null;
        synchronized (this) {
            if (responseCode == 0) {
                Purchase purchase = new Purchase(openFlow.skuDetails.b(), 1,
                        "token-" + (purchases.size() + 1), false);
                purchases.add(purchase);
                bought = new ArrayList<>();
                bought.add(purchase);
            }
            openFlow = null;
        }
        listener.a(new i_2(responseCode), bought);
    }
}

package media.tv.client.core.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import i.a.a.a.e_2;
import i.a.a.a.g_2;
import i.a.a.a.h_2;
import i.a.a.a.i_2;
import i.a.a.a.k_2;
import i.a.a.a.l_2;

import j.a.b;
import j.a.c;
import j.a.f_2;
import j.a.q_2;
import j.a.r_2;
import j.a.w.a;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles billing events.
 */
@SuppressLint("LogNotTimber")
public class BillingManager implements k_2 {
    public static final String TAG = "s";
    public static BillingManager instance;
    public WeakReference<Activity> activityRef;
    public e_2 billingClient;
    public final a disposables = new a();
    public PurchaseCallback callback;

    public BillingManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        e_2.a builder = e_2.d(this.activityRef.get());
        builder.b();
        builder.c(this);
        this.billingClient = builder.a();
    }

    public static BillingManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new BillingManager(activity);
        }
        return instance;
    }

    public boolean isSupported() {
        return true;
    }

    public void launchPurchase(String productId, PurchaseCallback callback) {
        disposables.b(ensureConnected()
                .c(querySkuDetailsSingle(productId))
                .e(skuDetails -> {
                    h_2.a builder = h_2.a();
                    builder.b(skuDetails);
                    return builder.a();
                })
                .d(params -> createPurchaseFlow(callback, params))
                .p(j.a.b0.a.b()).m(j.a.v.b.a.a())
                .n(() -> {
                }, error -> Log.e(TAG, "Billing flow error: " + error.getMessage())));
    }

    /**
     * Determines if the user has already purchased this subscription.
     *
     * @param productId id of the subscription product
     * @param callback result callback
     */
    public void checkSubscribed(String productId, SubscriptionCallback callback) {
        disposables.b(ensureConnected()
                .c(queryPurchases())
                .k()
                .h(PurchaseFlattener.INSTANCE)
                .g(purchase -> purchase.e().contains(productId))
                .g(purchase -> purchase.b() == 1)
                .j()
                .e(value -> !value)
                .g(error -> Boolean.FALSE)
                .j(j.a.b0.a.b()).f(j.a.v.b.a.a())
                .h(callback::onResult, error -> callback.onResult(false)));
    }

    public static String getTag() {
        return TAG;
    }

    public final b ensureConnected() {
        if (this.billingClient.b()) {
            return b.d();
        } else {
            return b.f(this::connectBillingClient);
        }
    }

    private void connectBillingClient(c emitter) throws Exception {
        this.billingClient.f(new g_2() {
            @Override
            public void a(i_2 billingResult) {
                if (billingResult.b() == 0) {
                    emitter.b();
                } else {
                    emitter.a(BillingException.fromResponseCode(billingResult.b()));
                }
            }

            @Override
            public void b() {
                Log.e(BillingManager.getTag(), "onBillingServiceDisconnected");
            }
        });
    }

    public final q_2<List<Purchase>> queryPurchases() {
        return q_2
                .c(emitter -> {
                });
    }

    public q_2<Pair<String, String>> getSkuInfo(String productId) {
        return querySkuDetailsSingle(productId)
                .e(skuDetails -> Pair.create(skuDetails.a(), skuDetails.c()));
    }

    public final q_2<SkuDetails> querySkuDetailsSingle(String productId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        l_2.a params = l_2.c();
        params.b(skuList);
        params.c("subs");
        l_2 skuDetailsParams = params.a();
        return q_2.c(emitter -> querySkuDetails(skuDetailsParams, productId, emitter));
    }

    private void querySkuDetails(l_2 params, String productId, r_2<SkuDetails> emitter) throws Exception {
        this.billingClient.e(params, (billingResult, skuDetailsList) -> {
            if (billingResult.b() == 0) {
                for (SkuDetails details : skuDetailsList) {
                    if (TextUtils.equals(details.b(), productId)) {
                        emitter.c(details);
                        return;
                    }
                }
                emitter.a(BillingException.fromResponseCode(4));
            } else {
                emitter.a(BillingException.fromResponseCode(billingResult.b()));
            }
        });
    }

    private f_2 createPurchaseFlow(PurchaseCallback callback, h_2 params) throws Exception {
        return buildPurchaseFlow(activityRef.get(), params, callback);
    }

    public final b buildPurchaseFlow(Activity activity, h_2 params, PurchaseCallback callback) {
        this.callback = callback;
        return b
                .f(emitter -> launchBillingFlow(activity, params, emitter));
    }

    private void launchBillingFlow(Activity activity, h_2 params, c emitter)
            throws Exception {
        i_2 result = this.billingClient.c(activity, params);
        if (result.b() == 0) {
            emitter.b();
        } else {
            emitter.a(BillingException.fromResponseCode(result.b()));
        }
    }

    @Override
    public void a(i_2 billingResult, List<Purchase> purchases) {
        String message = "onPurchasesUpdated " + billingResult.b();
        if (!(purchases == null) && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.b() == 1) {
                    // The purchase still needs to be acknowledged
                    if (!purchase.f()) {
                        i.a.a.a.a.a_2 params = i.a.a.a.a.b();
                        params.b(purchase.c());
                        this.billingClient.a(params.a(), billingResult2 -> {
                        });
                    }
                }
            }
        }
        if (billingResult.b() == 0 && callback != null) {
            callback.onPurchaseSuccess();
        } else if (callback != null) {
            callback.onPurchaseError(BillingException.describeCode(billingResult.b()));
        }
        callback = null;
    }

    public static Iterable<Purchase> asIterable(List<Purchase> purchases) throws Exception {
        return purchases;
    }
}

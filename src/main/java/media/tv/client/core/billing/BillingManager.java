/*
 * Runs subscription purchases and subscription checks as RxJava chains over the one e_2 instance
 * built in the constructor, with this object passed to that builder. Both subscribing methods
 * first go through ensureConnected, which completes at once when billingClient.b() returns true
 * and otherwise calls f() with a g_2 whose result decides between completion and a
 * BillingException. launchPurchase looks up the product's SkuDetails, builds an h_2 from it and
 * calls c() with the held Activity, storing the caller's PurchaseCallback. The overridden a(i_2,
 * List) later reports to that stored callback once. Work is subscribed on the io scheduler,
 * observed on the main thread, and added to one CompositeDisposable.
 */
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

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles billing events.
 */
@SuppressLint("LogNotTimber")
public class BillingManager implements k_2 {
    public static final String TAG = "s";
    /**
     * Created lazily by getInstance; every later call returns this same object, whatever Activity
     * it passes.
     */
    public static BillingManager instance;
    /**
     * Held weakly, so get() returns null once the Activity has been garbage collected.
     */
    public WeakReference<Activity> activityRef;
    public e_2 billingClient;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by buildPurchaseFlow and read, then cleared, by a(i_2, List), so only the most recently
     * stored callback is notified.
     */
    public PurchaseCallback callback;

    public BillingManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        e_2.a builder = e_2.d(this.activityRef.get());
        builder.b();
        builder.c(this);
        this.billingClient = builder.a();
    }

    /**
     * Not synchronized. The first caller's Activity is the one held, and later Activity arguments
     * are ignored.
     */
    public static BillingManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new BillingManager(activity);
        }
        return instance;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Chains connection, SKU lookup, building the parameters and c(), in that order. If any step
     * errors, e.g. code 4 when productId is missing from the returned list, the error is only
     * logged here and this chain never invokes callback.
     */
    public void launchPurchase(String productId, PurchaseCallback callback) {
        disposables.add(ensureConnected()
                .andThen(querySkuDetailsSingle(productId))
                .map(skuDetails -> {
                    // Wraps the found SkuDetails in an h_2 through its builder; this h_2 is what
                    // c() later receives.
                    h_2.a builder = h_2.a();
                    builder.b(skuDetails);
                    return builder.a();
                })
                .flatMapCompletable(params -> createPurchaseFlow(callback, params))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, error -> Log.e(TAG, "Billing flow error: " + error.getMessage())));
    }

    /**
     * Determines if the user has already purchased this subscription.
     *
     * @param productId id of the subscription product
     * @param callback result callback
     */
    public void checkSubscribed(String productId, SubscriptionCallback callback) {
        // Yields true when at least one purchase from queryPurchases has an e() list containing
        // productId and a b() value of 1. An empty list yields false, and any error, including a
        // failed connection, becomes false before it reaches callback.
        disposables.add(ensureConnected()
                .andThen(queryPurchases())
                .toObservable()
                .flatMapIterable(PurchaseFlattener.INSTANCE)
                .filter(purchase -> purchase.e().contains(productId))
                .filter(purchase -> purchase.b() == 1)
                .isEmpty()
                .map(value -> !value)
                .onErrorReturn(error -> Boolean.FALSE)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, error -> callback.onResult(false)));
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Skips connecting when billingClient.b() returns true. Otherwise Completable.create runs
     * connectBillingClient again, and so calls f() again, for each subscriber.
     */
    public final Completable ensureConnected() {
        if (this.billingClient.b()) {
            return Completable.complete();
        } else {
            return Completable.create(this::connectBillingClient);
        }
    }

    /**
     * Code 0 completes the emitter; any other code fails it with the mapped BillingException. The
     * b() override only logs.
     */
    private void connectBillingClient(CompletableEmitter emitter) throws Exception {
        this.billingClient.f(new g_2() {
            @Override
            public void a(i_2 billingResult) {
                if (billingResult.b() == 0) {
                    emitter.onComplete();
                } else {
                    emitter.onError(BillingException.fromResponseCode(billingResult.b()));
                }
            }

            @Override
            public void b() {
                Log.e(BillingManager.getTag(), "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * queryPurchases with the "subs" type runs synchronously inside the Single, on whatever
     * scheduler the subscriber picks; in checkSubscribed that is io.
     */
    public final Single<List<Purchase>> queryPurchases() {
        return Single
                .create(emitter -> emitter.onSuccess(this.billingClient.queryPurchases("subs")));
    }

    /**
     * Maps the found SkuDetails to a pair of its a() and c() values. It calls neither
     * ensureConnected nor any scheduler, so the caller must handle both.
     */
    public Single<Pair<String, String>> getSkuInfo(String productId) {
        return querySkuDetailsSingle(productId)
                .map(skuDetails -> Pair.create(skuDetails.a(), skuDetails.c()));
    }

    /**
     * Builds a one-element l_2 query for productId with type "subs". The query is built once, but
     * the e() call inside Single.create runs again on each subscription.
     */
    public final Single<SkuDetails> querySkuDetailsSingle(String productId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        l_2.a params = l_2.c();
        params.b(skuList);
        params.c("subs");
        l_2 skuDetailsParams = params.a();
        return Single.create(emitter -> querySkuDetails(skuDetailsParams, productId, emitter));
    }

    /**
     * On code 0 it emits the first SkuDetails whose b() equals productId, using TextUtils.equals,
     * so two nulls also match. If nothing matches, including an empty list, it fails with code 4,
     * the not-available message. Any other code fails with that code's own message.
     */
    private void querySkuDetails(l_2 params, String productId, SingleEmitter<SkuDetails> emitter) throws Exception {
        this.billingClient.e(params, (billingResult, skuDetailsList) -> {
            if (billingResult.b() == 0) {
                for (SkuDetails details : skuDetailsList) {
                    if (TextUtils.equals(details.b(), productId)) {
                        emitter.onSuccess(details);
                        return;
                    }
                }
                emitter.onError(BillingException.fromResponseCode(4));
            } else {
                emitter.onError(BillingException.fromResponseCode(billingResult.b()));
            }
        });
    }

    /**
     * Uses the Activity that activityRef holds when the flat map runs.
     */
    private CompletableSource createPurchaseFlow(PurchaseCallback callback, h_2 params) throws Exception {
        return buildPurchaseFlow(activityRef.get(), params, callback);
    }

    /**
     * The callback is stored when the Completable is built, not when it is subscribed, so it
     * replaces any earlier callback even if c() is never reached.
     */
    public final Completable buildPurchaseFlow(Activity activity, h_2 params, PurchaseCallback callback) {
        this.callback = callback;
        return Completable
                .create(emitter -> launchBillingFlow(activity, params, emitter));
    }

    /**
     * The result depends only on the code that c() returns synchronously: 0 completes, and
     * anything else errors with the mapped BillingException.
     */
    private void launchBillingFlow(Activity activity, h_2 params, CompletableEmitter emitter)
            throws Exception {
        i_2 result = this.billingClient.c(activity, params);
        if (result.b() == 0) {
            emitter.onComplete();
        } else {
            emitter.onError(BillingException.fromResponseCode(result.b()));
        }
    }

    /**
     * For each purchase whose b() is 1 and whose f() is false, sends a request built from its c()
     * value through billingClient.a() and ignores that call's result. It then reports the overall
     * code to callback: success for 0, otherwise the describeCode text, e.g. 1 gives the cancelled
     * message.
     */
    @Override
    public void a(i_2 billingResult, List<Purchase> purchases) {
        String message = "onPurchasesUpdated " + billingResult.b();
        // A null or empty purchase list skips the loop, but the code is still reported.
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
        // Cleared after every call, so a later call with no new purchase flow notifies nobody.
        callback = null;
    }

    /**
     * Returns the same list unchanged, typed as an Iterable.
     */
    public static Iterable<Purchase> asIterable(List<Purchase> purchases) throws Exception {
        return purchases;
    }
}

/*
 * Robolectric tests of BillingManager's subscription check, product lookup and purchase flow, each
 * run against a fresh singleton whose billingClient the test fills with purchases and products.
 * Results that arrive through callbacks are collected by polling with await while the main looper
 * is drained.
 */
package media.tv.client.core.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private BillingManager manager;

    @Before
    public void setUp() {
        // Drops the instance an earlier test left behind, so getInstance builds a new manager for
        // a new activity.
        BillingManager.instance = null;
        manager = BillingManager.getInstance(Robolectric.buildActivity(Activity.class).get());
    }

    /**
     * Runs at most 500 rounds of a 10 ms sleep plus a main-looper drain, about 5 s in all. It
     * returns without failing, so a late callback shows up in the assertion as a null or missing
     * result.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private Boolean subscribed(String sku) throws InterruptedException {
        Boolean[] result = new Boolean[1];
        // The one-element array lets the callback lambda store its value; null means no answer
        // came within await's limit.
        manager.checkSubscribed(sku, value -> result[0] = value);
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void subscribedOnlyWithAPurchasedSubscription() throws Exception {
        assertEquals(false, subscribed("gold"));
        // A pending gold purchase (state 2) and a purchased silver one must still leave gold
        // unsubscribed.
        manager.billingClient.addPurchase(new Purchase("gold", 2, "t1", false));
        manager.billingClient.addPurchase(new Purchase("silver", 1, "t2", true));
        assertEquals(false, subscribed("gold"));
        // A purchased (state 1), acknowledged gold purchase makes gold subscribed.
        manager.billingClient.addPurchase(new Purchase("gold", 1, "t3", true));
        assertEquals(true, subscribed("gold"));
    }

    @Test
    public void skuInfoOfUnknownProductFails() {
        manager.ensureConnected().blockingAwait();
        manager.billingClient.addSkuDetails(new SkuDetails("gold", "$4.99", "P1M"));
        manager.getSkuInfo("silver").test()
                .assertErrorMessage("This subscription is not available for purchase.");
    }

    @Test
    public void purchaseResultReachesCallback() throws Exception {
        manager.billingClient.addSkuDetails(new SkuDetails("gold", "$4.99", "P1M"));
        List<String> results = new ArrayList<>();
        PurchaseCallback callback = new PurchaseCallback() {
            @Override
            public void onPurchaseSuccess() {
                results.add("success");
            }

            @Override
            public void onPurchaseError(String error) {
                results.add(error);
            }
        };
        manager.launchPurchase("gold", callback);
        await(manager.billingClient::isPurchaseFlowOpen);
        // Ends the flow with code 1, which the assertions expect to count as a cancellation: no
        // subscription, and only the cancel message with no success call.
        manager.billingClient.endPurchaseFlow(1);
        assertEquals(false, subscribed("gold"));
        assertEquals(List.of("You cancelled the subscription request."), results);
    }
}

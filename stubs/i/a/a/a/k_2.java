// Stand-in for Play Billing's PurchasesUpdatedListener (not served here), under the name
// BillingManager uses.
package i.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface k_2 {
    /** A purchase flow ended. */
    void a(i_2 billingResult, List<Purchase> purchases);
}

// Stand-in for Play Billing's SkuDetailsResponseListener (not served here).
package i.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface m {
    void a(i_2 billingResult, List<SkuDetails> skuDetailsList);
}

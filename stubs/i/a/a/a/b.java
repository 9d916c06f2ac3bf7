// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (not served here).
package i.a.a.a;

public interface b {
    void a(i_2 billingResult);
}

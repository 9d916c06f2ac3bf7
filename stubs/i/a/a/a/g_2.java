// Stand-in for Play Billing's BillingClientStateListener (not served here), under the name
// BillingManager uses.
package i.a.a.a;

public interface g_2 {
    /** The connection was set up. */
    void a(i_2 billingResult);

    /** The connection was lost. */
    void b();
}

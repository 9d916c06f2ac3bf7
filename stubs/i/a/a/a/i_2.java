// Stand-in for Play Billing's BillingResult (not served here), under the name BillingManager uses.
package i.a.a.a;

public class i_2 {
    private final int responseCode;

    public i_2(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code (0 OK). */
    public int b() {
        return responseCode;
    }
}

/*
 * Receives the outcome of a purchase: success, or the text of an error message.
 */
package media.tv.client.core.billing;

public interface PurchaseCallback {
    void onPurchaseSuccess();

    void onPurchaseError(String error);
}

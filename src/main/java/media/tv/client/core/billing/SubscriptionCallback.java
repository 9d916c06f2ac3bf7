/*
 * Receives the single boolean result of a subscription check.
 */
package media.tv.client.core.billing;

public interface SubscriptionCallback {
    void onResult(boolean result);
}

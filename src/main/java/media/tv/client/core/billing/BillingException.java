/*
 * Defines the checked exception raised on billing failures and turns integer response codes into
 * English messages for the user. fromResponseCode wraps describeCode, so a caller can go straight
 * from a code to an exception.
 */
package media.tv.client.core.billing;

public class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }

    /**
     * For example, code 7 gives an exception whose message is the already-subscribed text.
     */
    public static BillingException fromResponseCode(int code) {
        return new BillingException(BillingException.describeCode(code));
    }

    /**
     * Codes -3 and -2 share one message, and so do 5 and 6. Code 0 and any unlisted code, e.g. 9
     * or -4, fall to the default and yield "OK", so the text alone does not separate success from
     * an unknown code.
     */
    public static String describeCode(int responseCode) {
        switch (responseCode) {
            case -1: {
                return "Billing services are disconnected.";
            }
            case -3:
            case -2: {
                return "Billing services are not available on this device.";
            }
            case 1: {
                return "You cancelled the subscription request.";
            }
            case 2: {
                return "Billing services are unavailable.";
            }
            case 4: {
                return "This subscription is not available for purchase.";
            }
            case 5:
            case 6: {
                return "Unknown error during the subscription process.";
            }
            case 7: {
                return "You have already subscribed to this channel.";
            }
            case 8: {
                return "You have to subscribe to this channel if you want to watch it.";
            }
            case 3: {
                return "You need to sign-in to a up-to-date Google Play account "
                        + "to support this type of purchase.";
            }
            case 0:
            default: {
                return "OK";
            }
        }
    }
}

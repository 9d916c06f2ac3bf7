/*
 * Maps five period constants, one week through one year, to string resource ids from
 * SubscriptionStrings and resolves the matching text through a Context.
 */
package media.tv.client.core.billing;

import android.content.Context;

import media.tv.client.core.SubscriptionStrings;

public enum SubscriptionPeriod {
    P1W(SubscriptionStrings.oneWeek),
    P1M(SubscriptionStrings.oneMonth),
    P3M(SubscriptionStrings.threeMonths),
    P6M(SubscriptionStrings.sixMonths),
    P1Y(SubscriptionStrings.oneYear);

    private final int stringResId;

    SubscriptionPeriod(int stringResId) {
        this.stringResId = stringResId;
    }

    /**
     * Looks up the text on each call, so it follows the given Context's current resources.
     */
    public String getLabel(Context context) {
        return context.getString(this.stringResId);
    }
}

/*
 * Holds the Android string resource ids for five subscription periods, one week up to one year, as
 * int constants in a class with no public constructor.
 */
package media.tv.client.core;

import com.globecastwebtv.arabsattve.R;

/**
 * Labels of the subscription periods.
 */
public final class SubscriptionStrings {
    public static final int oneWeek = R.string.subscription_one_week;
    public static final int oneMonth = R.string.subscription_one_month;
    public static final int threeMonths = R.string.subscription_three_months;
    public static final int sixMonths = R.string.subscription_six_months;
    public static final int oneYear = R.string.subscription_one_year;

    private SubscriptionStrings() {
    }
}

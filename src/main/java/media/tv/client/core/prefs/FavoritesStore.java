/*
 * Keeps favorite channel keys, an onboarding flag and a stored locale string in one private
 * SharedPreferences file, reached through a lazily created shared instance. Favorites are stored
 * as a string set of LiveChannel.key values, so each check or update reads the whole set.
 */
package media.tv.client.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsavia.tveverywhere.core.data.LiveChannel;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FavoritesStore {
    private static final String PREFERENCES = "preferences";
    private static final String FAVORITE_CHANNELS = "fav-channel-list";
    private static final String CURRENT_LOCALE = "current-locale";
    private static final String ONBOARDING = "onboarding";

    public static FavoritesStore instance;
    public final SharedPreferences prefs;

    public FavoritesStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Not synchronized. The first Context passed decides which preferences file is opened; later
     * Context arguments are ignored.
     */
    public static FavoritesStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesStore(context);
        }
        return instance;
    }

    /**
     * Builds a fresh HashSet of the stored keys minus channel.key, and adds channel.key back only
     * when favorite is true. For example, with stored {a, b}, setFavorite(b, false) stores {a},
     * and setFavorite(c, true) stores {a, b, c}.
     */
    public void setFavorite(LiveChannel channel, boolean favorite) {
        Set<String> keys = getFavoriteKeys();
        keys.remove(channel.key);
        Set<String> newKeys = new HashSet<>();
        if (favorite) {
            newKeys.add(channel.key);
        }
        newKeys.addAll(keys);
        this.prefs.edit().putStringSet(FAVORITE_CHANNELS, null).apply();
        this.prefs.edit().putStringSet(FAVORITE_CHANNELS, newKeys).apply();
    }

    public final Set<String> getFavoriteKeys() {
        return this.prefs.getStringSet(FAVORITE_CHANNELS, new HashSet<>());
    }

    /**
     * Uses the stored string as the language argument of the Locale, with an empty string when
     * nothing is stored.
     */
    public Locale getLocale() {
        String countryCode = this.prefs.getString(CURRENT_LOCALE, "");
        return new Locale(countryCode);
    }

    /**
     * Stays false until markOnboardingDone writes true; nothing in this class resets it.
     */
    public boolean isOnboardingDone() {
        return this.prefs.getBoolean(ONBOARDING, false);
    }

    public boolean isFavorite(LiveChannel channel) {
        return getFavoriteKeys().contains(channel.key);
    }

    public void markOnboardingDone() {
        this.prefs.edit().putBoolean(ONBOARDING, true).apply();
    }
}

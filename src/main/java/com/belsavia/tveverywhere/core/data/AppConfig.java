package com.belsavia.tveverywhere.core.data;

import android.content.Context;

import com.globecastwebtv.arabsattve.R;
import com.google.gson.Gson;

import media.tv.client.core.prefs.FavoritesStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's config: its sections and the player's restrictions, read once from the asset
 * config.json.
 */
public class AppConfig {

    public static final String ASSET = "config.json";

    /** One part of a localized text: a language code, a colon and the text in that language. */
    private static final Pattern LOCALIZED_PART = Pattern.compile("([a-z]{2,3}):(.*)", Pattern.DOTALL);

    public static AppConfig instance;

    public List<Section> sections;
    public Restrictions restrictions;

    public static AppConfig with(Context context) {
        if (instance == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
                // Gson fills the fields by name; a key that is missing from the JSON leaves its
                // field null.
                instance = new Gson().fromJson(reader, AppConfig.class);
            } catch (IOException e) {
                // A missing or unreadable asset fails at the first use instead of leaving the
                // config null.
                throw new IllegalStateException("Cannot read " + ASSET, e);
            }
        }
        return instance;
    }

    public static AppConfig fromJson(String json) {
        // Parses only; this does not set instance.
        return new Gson().fromJson(json, AppConfig.class);
    }

    /**
     * The player's message for an HTTP error code (-1 for other errors).
     */
    public String getErrorMessage(Context context, int code) {
        switch (code) {
            case HttpURLConnection.HTTP_FORBIDDEN:
                return context.getString(R.string.error_player_forbidden);
            case HttpURLConnection.HTTP_NOT_FOUND:
                return context.getString(R.string.error_player_not_found);
            default:
                // Every other code, -1 included, gets the generic message with the code as its
                // argument.
                return context.getString(R.string.error_player, code);
        }
    }

    /**
     * A text of "lang:text" pairs joined by "|" gives the text for the app's chosen language,
     * else the device's, else the first one; any other text comes back unchanged.
     */
    public static String localize(Context context, String text) {
        if (text == null) {
            return null;
        }
        Map<String, String> texts = new LinkedHashMap<>();
        // A limit of -1 keeps empty parts, so a trailing '|' gives an empty part that fails the
        // match, and the text comes back unchanged.
        for (String part : text.split("\\|", -1)) {
            Matcher matcher = LOCALIZED_PART.matcher(part);
            // A single part without a language prefix makes the whole text count as plain.
            if (!matcher.matches()) {
                return text;
            }
            // A repeated language keeps its first place in the order but takes the last text.
            // Example: "en:Hi|fr:Salut" gives "Salut" when the app language is fr.
            texts.put(matcher.group(1), matcher.group(2));
        }
        // The language the app has chosen wins over the device's first locale.
        String appLanguage = FavoritesStore.getInstance(context).getLocale().getLanguage();
        String deviceLanguage = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        if (texts.containsKey(appLanguage)) {
            return texts.get(appLanguage);
        }
        if (texts.containsKey(deviceLanguage)) {
            return texts.get(deviceLanguage);
        }
        // Never empty here: split gives at least one part, and every part matched.
        return texts.values().iterator().next();
    }
}

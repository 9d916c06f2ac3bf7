/*
 * Lazily created singleton that writes the server config string into a private SharedPreferences
 * file, and init() must run before setConfig().
 */
package com.beldevel.rtcConnection;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last server config JSON in the SDK's shared preferences.
 */
public class PreferenceHelper {
    private static final String PREFERENCES = "com.beldevel.sdk";
    private static final String KEY_CONFIG = "config";

    private static PreferenceHelper instance;
    private SharedPreferences preferences;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    /**
     * Until this runs, preferences is null and setConfig would throw a NullPointerException.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setConfig(String config) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putString(KEY_CONFIG, config).apply();
    }
}

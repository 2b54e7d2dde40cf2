/*
 * Wraps one private SharedPreferences file named "obvalin" with typed save and get methods. Each
 * write is applied on its own edit.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class Prefs {

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences("obvalin", Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on each call. Android returns the same SharedPreferences object for the
     * same file name, so every wrapper shares its data.
     */
    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    /**
     * apply writes to disk in the background, but a get right after it already sees the new value.
     */
    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException, for example getString on a
     * key saved as an int.
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}

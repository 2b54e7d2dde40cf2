/*
 * Picks the server base URL from a mode saved in preferences. setAppMode stores a mode's name,
 * getCurrentAppModeName reads it back (APP until one is saved), and getServerUrl turns that name
 * into an AppMode and returns its URL, except for MANUAL, whose URL comes from a second saved key.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.obvalin.BuildConfig;
import com.obvalin.utility.Prefs;

/** Which server the app talks to. */
public class Config {

    private static final String MODE_KEY = "obvalin_app_mode";
    private static final String MANUAL_URL_KEY = "obvalin_app_manual_mode";

    public static boolean isWhiteLabel = BuildConfig.IS_WHITELABEL_APP;

    /** The servers; APP's URL has a path after the host, the others a port. MANUAL's is the saved one. */
    public enum AppMode {
        APP("https://app.example.com/api/"),
        TEST("https://test.example.com:8443/"),
        DEV("https://dev.example.com:8080/"),
        MANUAL("https://manual.example.com:8080/");

        public final String serverUrl;

        AppMode(String serverUrl) {
            this.serverUrl = serverUrl;
        }
    }

    /**
     * True only for a build whose BUILD_TYPE is exactly "release"; calling equals on the literal
     * keeps a null build type from throwing.
     */
    public static boolean isRelease() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    public static String getCurrentAppModeName(Context context) {
        return Prefs.with(context).getString(MODE_KEY, AppMode.APP.name());
    }

    public static void setAppMode(Context context, String modeName) {
        Prefs.with(context).save(MODE_KEY, modeName);
    }

    public static String getServerUrl(Context context) {
        // valueOf throws IllegalArgumentException when the saved name matches no constant, so
        // setAppMode must only be given an AppMode name such as "TEST".
        AppMode mode = AppMode.valueOf(getCurrentAppModeName(context));
        // For MANUAL the URL saved under MANUAL_URL_KEY wins, and with none saved MANUAL's own
        // enum URL is returned; nothing in this class writes that key.
        return mode == AppMode.MANUAL ? Prefs.with(context).getString(MANUAL_URL_KEY, mode.serverUrl) : mode.serverUrl;
    }
}

/*
 * Reads and writes session and device values in shared preferences through Prefs, each getter
 * supplying its own default: empty strings for the tokens, false for the access-token flag, and
 * BuildConfig values for device type and signup. FleetInfo is kept as a Gson JSON string and
 * rebuilt from it on every read.
 */
package com.obvalin.appdata;

import android.content.Context;

import com.google.gson.Gson;
import com.obvalin.BuildConfig;
import com.obvalin.model.FleetInfo;
import com.obvalin.utility.Prefs;

import java.util.TimeZone;

/** The session: access token, the agent's FleetInfo and the device's settings. */
public class Dependencies {

    public static String getAccessToken(Context context) {
        return Prefs.with(context).getString("access_token", "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save("access_token", accessToken);
    }

    public static boolean isAccessTokenEnabled(Context context) {
        return Prefs.with(context).getBoolean("access_token_enabled", false);
    }

    public static void saveAccessTokenEnabled(Context context, boolean enabled) {
        Prefs.with(context).save("access_token_enabled", enabled);
    }

    public static String getAppVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    /** The device's offset from UTC in minutes (east positive). */
    public static int getTimeZoneInMinutes() {
        // getOffset includes daylight saving at the current instant; e.g. an offset of 19,800,000
        // ms gives 330, and integer division drops any part of a minute.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static int getDeviceType(Context context) {
        return Prefs.with(context).getInt("device_type", BuildConfig.OBVALIN_ANDROID_DEVICE_TYPE);
    }

    public static void saveDeviceType(Context context, int deviceType) {
        Prefs.with(context).save("device_type", deviceType);
    }

    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("device_token", "");
    }

    public static boolean isSignupEnabled(Context context) {
        return Prefs.with(context).getBoolean("signup_enabled", BuildConfig.IS_SIGNUP_AVAILABLE);
    }

    public static void setSignupEnable(Context context, boolean enabled) {
        Prefs.with(context).save("signup_enabled", enabled);
    }

    public static FleetInfo getFleetInfo(Context context) {
        String json = Prefs.with(context).getString("fleet_info", null);
        // With nothing saved a new FleetInfo comes back instead of null, so getFleetId can call
        // getFleet_id without a check; each call parses anew, so changes to a returned object are
        // lost unless it is passed to saveFleetInfo.
        return json == null ? new FleetInfo() : new Gson().fromJson(json, FleetInfo.class);
    }

    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {
        Prefs.with(context).save("fleet_info", new Gson().toJson(fleetInfo));
    }

    public static String getFleetId(Context context) {
        // The id comes from a freshly parsed FleetInfo, so it reflects only what saveFleetInfo
        // last stored.
        return String.valueOf(getFleetInfo(context).getFleet_id());
    }
}

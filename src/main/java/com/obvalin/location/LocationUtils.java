/*
 * Reads a last known fix from the LocationManager and returns its latitude or longitude, or 0 when
 * no fix is found.
 */
package com.obvalin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position, 0 when there is none. */
public class LocationUtils {

    public static double getLATITUDE(Context context) {
        Location location = lastKnown(context);
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLONGITUDE(Context context) {
        Location location = lastKnown(context);
        return location == null ? 0 : location.getLongitude();
    }

    private static Location lastKnown(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Enabled providers are tried in list order, and the first one with a fix wins,
            // whatever the fix's age.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            }
        } catch (SecurityException e) {
            // no location permission: no position
        }
        // Reached when no provider has a fix or when location permission is missing.
        return null;
    }
}

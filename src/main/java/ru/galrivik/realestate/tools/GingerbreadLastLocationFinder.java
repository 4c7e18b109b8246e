/*
 * Picks the best of the fixes the location providers already hold. It only calls
 * getLastKnownLocation, so it returns at once and may return null.
 */
package ru.galrivik.realestate.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Finds the best fix that the location providers already know, without asking for updates.
 */
public class GingerbreadLastLocationFinder {
    private final LocationManager mLocationManager;

    public GingerbreadLastLocationFinder(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The best last known fix taken after minTime, or null when no provider has one.
     * A fix accurate to within minDistance metres wins over a newer but coarser one.
     */
    public Location getLastBestLocation(int minDistance, long minTime) {
        Location best = null;
        // Every known provider is asked, not only the enabled ones.
        for (String provider : mLocationManager.getAllProviders()) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Skips providers with no fix and fixes that are not strictly newer than minTime, so a
            // fix taken exactly at minTime is dropped.
            if (location == null || location.getTime() <= minTime) {
                continue;
            }
            if (best == null || isBetter(location, best, minDistance)) {
                best = location;
            }
        }
        return best;
    }

    /**
     * With minDistance 100, a 50 m fix from time 10 beats a 500 m fix from time 20. Of two 50 m
     * fixes the later one wins, and on equal times the one found first stays.
     */
    private static boolean isBetter(Location location, Location best, int minDistance) {
        // A fix with no accuracy reports 0 and so always counts as accurate enough.
        boolean accurate = location.getAccuracy() <= minDistance;
        boolean bestAccurate = best.getAccuracy() <= minDistance;
        // Of two fixes that are both accurate enough, or both not, the newer one wins.
        return accurate != bestAccurate ? accurate : location.getTime() > best.getTime();
    }
}

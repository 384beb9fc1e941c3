/*
 * One blocking call gathers the last known position from every enabled provider and keeps the
 * newest. It then asks the geocoder for the first address at that point to fill a LocalityInfo. No
 * new position is requested, so the result can be old or absent.
 */
package com.veldevan.independent.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * Finds where the phone is: the last known position of any location provider, turned into a
 * place with the system geocoder. Blocks (the geocoder may go to the network), so it runs on a
 * worker thread.
 */
public class LocationUtils {

    private LocationUtils() {
    }

    /**
     * @return the place, or null without location permission or a known position; when the
     * geocoder knows no place the coordinates alone are given
     */
    public static LocalityInfo getLocations(Context context) {
        if (context == null) {
            return null;
        }
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either coarse or fine permission is enough to try.
        if (!fine && !coarse) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only the enabled providers, so a disabled one is skipped
            // even if it holds a position.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // The newest position wins: a gps position at time 1000 and a network position at
                // time 5000 give the network one.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Permission can be withdrawn between the check above and these calls; that case also
            // returns null.
            return null;
        }
        if (best == null) {
            return null;
        }
        LocalityInfo info = new LocalityInfo();
        info.latitude = best.getLatitude();
        info.longitude = best.getLongitude();
        if (Geocoder.isPresent()) {
            try {
                // The default locale sets the language of names such as countryName, and at most
                // one address is asked for.
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(info.latitude, info.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    // Any of these fields may be null when the address lacks that part.
                    info.countryCode = a.getCountryCode();
                    info.countryName = a.getCountryName();
                    info.adminArea = a.getAdminArea();
                    info.locality = a.getLocality();
                    info.subLocality = a.getSubLocality();
                }
            } catch (Exception ignored) {
                // no place for the position: the coordinates stay
            }
        }
        return info;
    }
}

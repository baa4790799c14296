/*
 * Reports whether the GPS provider is enabled. It only reads that state and neither changes it nor
 * prompts the user.
 */
package com.jalvono.axpert.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {
    private final LocationManager locationManager;

    public GpsUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Tells the listener whether the GPS provider is on.
     */
    public void turnGPSOn(onGpsListener listener) {
        // A null listener skips the check entirely.
        if (listener != null) {
            listener.gpsStatus(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}

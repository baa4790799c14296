// Stand-in for android-browser-helper's location delegation handler
// (com.google.androidbrowserhelper.locationdelegation, not served).
package com.google.androidbrowserhelper.locationdelegation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.browser.trusted.TrustedWebActivityCallbackRemote;
import androidx.browser.trusted.TrustedWebActivityService;
import androidx.core.content.ContextCompat;

import com.google.androidbrowserhelper.trusted.ExtraCommandHandler;

/**
 * Answers the browser's location commands for the web page. Every answer carries
 * TrustedWebActivityService.KEY_SUCCESS (false when there is no callback to answer through).
 * - "checkAndroidLocationPermission": answers through the callback with boolean
 *   "locationPermissionResult", whether ACCESS_FINE_LOCATION is granted.
 * - "startLocation": listens to GPS_PROVIDER ("enableHighAccuracy"), else NETWORK_PROVIDER; each fix
 *   goes back through "onNewLocationAvailable"; without the permission, "onNewErrorAvailable" with
 *   a "message".
 * - "stopLocation": stops listening.
 */
public class LocationDelegationExtraCommandHandler implements ExtraCommandHandler {

    private static final String COMMAND_CHECK_PERMISSION = "checkAndroidLocationPermission";
    private static final String COMMAND_START_LOCATION = "startLocation";
    private static final String COMMAND_STOP_LOCATION = "stopLocation";
    private static final String CALLBACK_NEW_LOCATION = "onNewLocationAvailable";
    private static final String CALLBACK_NEW_ERROR = "onNewErrorAvailable";

    private LocationListener locationListener;

    @Override
    public Bundle handleExtraCommand(Context context, String commandName, Bundle args,
                                     TrustedWebActivityCallbackRemote callback) {
        Bundle result = new Bundle();
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (COMMAND_CHECK_PERMISSION.equals(commandName)) {
            if (callback != null) {
                Bundle permission = new Bundle();
                permission.putBoolean("locationPermissionResult", granted);
                // This stub reports only the current grant, unlike the library, which asks the
                // user for the permission when it is missing and reports that answer.
                runCallback(callback, COMMAND_CHECK_PERMISSION, permission);
            }
            result.putBoolean(TrustedWebActivityService.KEY_SUCCESS, callback != null);
        } else if (COMMAND_START_LOCATION.equals(commandName)) {
            stopLocation(locationManager);
            if (callback != null && granted) {
                locationListener = newLocationListener(callback);
                String provider = args.getBoolean("enableHighAccuracy")
                        ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            } else if (callback != null) {
                Bundle error = new Bundle();
                error.putString("message", "Location permission is not granted");
                runCallback(callback, CALLBACK_NEW_ERROR, error);
            }
            result.putBoolean(TrustedWebActivityService.KEY_SUCCESS, callback != null);
        } else if (COMMAND_STOP_LOCATION.equals(commandName)) {
            stopLocation(locationManager);
            result.putBoolean(TrustedWebActivityService.KEY_SUCCESS, true);
        } else {
            return null;
        }
        return result;
    }

    private static void runCallback(TrustedWebActivityCallbackRemote callback, String name, Bundle args) {
        try {
            callback.runExtraCallback(name, args);
        } catch (RemoteException e) {
            Log.e("LocationDelegation", name + " not delivered: " + e.getMessage());
        }
    }

    private void stopLocation(LocationManager locationManager) {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private LocationListener newLocationListener(final TrustedWebActivityCallbackRemote callback) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Bundle fix = new Bundle();
                fix.putDouble("latitude", location.getLatitude());
                fix.putDouble("longitude", location.getLongitude());
                fix.putLong("timeStamp", location.getTime());
                if (location.hasAltitude()) {
                    fix.putDouble("altitude", location.getAltitude());
                }
                if (location.hasAccuracy()) {
                    fix.putDouble("accuracy", location.getAccuracy());
                }
                if (location.hasBearing()) {
                    fix.putDouble("bearing", location.getBearing());
                }
                if (location.hasSpeed()) {
                    fix.putDouble("speed", location.getSpeed());
                }
                runCallback(callback, CALLBACK_NEW_LOCATION, fix);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }
}

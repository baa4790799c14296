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
 * Answers the web page's location commands. Every answer carries
 * TrustedWebActivityService.KEY_SUCCESS.
 * - "checkLocationPermission": answers "granted" (boolean), whether ACCESS_FINE_LOCATION is granted.
 * - "startLocation": listens to GPS_PROVIDER (success false without the permission or a callback);
 *   each fix is sent back with runExtraCallback("locationChanged", {"latitude", "longitude"} doubles).
 * - "stopLocation": stops listening.
 */
public class LocationDelegationExtraCommandHandler implements ExtraCommandHandler {

    public static final String COMMAND_CHECK_PERMISSION = "checkLocationPermission";
    public static final String COMMAND_START_LOCATION = "startLocation";
    public static final String COMMAND_STOP_LOCATION = "stopLocation";
    public static final String CALLBACK_LOCATION_CHANGED = "locationChanged";

    private LocationListener locationListener;

    @Override
    public Bundle handleExtraCommand(Context context, String commandName, Bundle args,
                                     TrustedWebActivityCallbackRemote callback) {
        Bundle result = new Bundle();
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (COMMAND_CHECK_PERMISSION.equals(commandName)) {
            result.putBoolean("granted", granted);
            result.putBoolean(TrustedWebActivityService.KEY_SUCCESS, true);
        } else if (COMMAND_START_LOCATION.equals(commandName)) {
            if (granted && callback != null) {
                stopLocation(locationManager);
                locationListener = newLocationListener(callback);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                        locationListener, Looper.getMainLooper());
            }
            result.putBoolean(TrustedWebActivityService.KEY_SUCCESS, granted && callback != null);
        } else if (COMMAND_STOP_LOCATION.equals(commandName)) {
            stopLocation(locationManager);
            result.putBoolean(TrustedWebActivityService.KEY_SUCCESS, true);
        } else {
            return null;
        }
        return result;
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
                try {
                    callback.runExtraCallback(CALLBACK_LOCATION_CHANGED, fix);
                } catch (RemoteException e) {
                    Log.e("LocationDelegation", "locationChanged not delivered: " + e.getMessage());
                }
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

package com.jalvono.axpert.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions; the answer comes back to the activity's
 * onRequestPermissionsResult with the request code used here.
 */
public class PermissionUtility {
    public static final int PERMISSIONS_REQUEST_CODE = 123;
    public static final int STORAGE_REQUEST_CODE = 111;

    public static void checkPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST_CODE);
    }

    public static void checkStoragePermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, STORAGE_REQUEST_CODE);
    }

    /**
     * From API 33 the storage permissions are the READ_MEDIA_* ones.
     */
    public static void checkStoragePermission_Greater33(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, STORAGE_REQUEST_CODE);
    }
}

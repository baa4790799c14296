package com.jalvono.axpert.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import androidx.browser.trusted.TrustedWebActivityService;

import com.jalvono.axpert.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExtraFeaturesServiceTest extends AppTest {

    @Test
    public void locationPermissionCommandReachesItsHandler() {
        ExtraFeaturesService service = Robolectric.buildService(ExtraFeaturesService.class).create().get();
        Bundle answer = service.onExtraCommand("checkLocationPermission", new Bundle(), null);
        assertTrue(answer.getBoolean(TrustedWebActivityService.KEY_SUCCESS));
        assertFalse(answer.getBoolean("granted"));

        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(service.onExtraCommand("checkLocationPermission", new Bundle(), null).getBoolean("granted"));
    }
}

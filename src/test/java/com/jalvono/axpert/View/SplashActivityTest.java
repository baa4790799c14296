package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.jalvono.axpert.Database.DatabaseConstants;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsVersionAsksPermissionsThenOpensOnboarding() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals("Version 11.0.25", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(Const.DEVICE_UNIQUE_KEY, DatabaseConstants.getDeviceUniqueKey(splash));

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        splash.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{0});

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

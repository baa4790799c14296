/*
 * Starts the service with a sign-in URL, an id and a GPS flag, then checks its foreground
 * notification and channel, how it handles location fixes, and that no GPS request remains after
 * it is destroyed. System.out is captured because the test sees each fix only through the line the
 * service prints.
 */
package com.jalvono.axpert.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jalvono.axpert.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class PostHybridDataServiceTest extends AppTest {

    /**
     * gps becomes the IS_GPS_NEEDED extra: 1 in the tests that expect location updates, 0 in the
     * one that expects none. startCommand(0, 1) delivers the intent with start id 1.
     */
    private PostHybridDataService start(int gps) {
        Intent intent = new Intent(context, PostHybridDataService.class)
                .putExtra(PostHybridDataService.FINAL_URL, "http://erp.example.com/aspx/Signin.aspx?hybridGUID=g1")
                .putExtra(PostHybridDataService.UNIQUE_ID, "g1")
                .putExtra(PostHybridDataService.IS_GPS_NEEDED, gps);
        return Robolectric.buildService(PostHybridDataService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void runsInForegroundOnItsChannelAndPrintsEachFix() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, and the old stream is restored in finally even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            PostHybridDataService service = start(1);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id equals the service's full class name, and the foreground notification
            // is titled View Connection List.
            assertNotNull(nm.getNotificationChannel("com.jalvono.axpert.PostHybridDataService"));
            Notification notification = shadowOf(service).getLastForegroundNotification();
            assertEquals("com.jalvono.axpert.PostHybridDataService", notification.getChannelId());
            assertEquals("View Connection List", notification.extras.getString(Notification.EXTRA_TITLE));

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(12.97);
            fix.setLongitude(77.59);
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        // This is checked after System.out is restored; the printed line carries the Location's
        // toString.
        assertTrue(printed.toString().contains("c_location:: Location[gps 12.97"));
    }

    @Test
    public void restartedWithoutIntentThenDestroyedLeavesNoLocationUpdates() {
        PostHybridDataService service = start(1);
        // A second start with GPS, then a restart with a null intent, then destroy: afterwards no
        // GPS request may be left registered.
        service.onStartCommand(new Intent(context, PostHybridDataService.class).putExtra(PostHybridDataService.IS_GPS_NEEDED, 1), 0, 2);
        service.onStartCommand(null, 0, 3);
        service.onDestroy();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withoutGpsRequestsNoLocationUpdates() {
        // With IS_GPS_NEEDED at 0, the GPS provider gets no request at all.
        start(0);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}

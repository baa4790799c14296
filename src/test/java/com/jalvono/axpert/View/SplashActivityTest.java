/*
 * Tests where the splash screen sends the user next. On a first run it goes to the new-connection
 * screen, with a saved connection to the connection list, and with notification extras to the web
 * sign-in of the named project. Each launch idles the main looper for two seconds, checks the
 * camera permission request with code 123 and answers it, so routing is observed after the
 * permission result.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.Database.DatabaseConstants;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SplashActivityTest extends AppTest {

    /**
     * grantResult goes straight into onRequestPermissionsResult, where 0 is PERMISSION_GRANTED and
     * -1 is PERMISSION_DENIED. Started activities are cleared first, so only intents started after
     * the answer remain.
     */
    private SplashActivity launch(int... grantResult) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(splash).clearNextStartedActivities();
        splash.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, grantResult);
        return splash;
    }

    @Test
    public void firstRunShowsVersionAsksPermissionsThenOpensOnboarding() {
        SplashActivity splash = launch(0);
        assertEquals("Version 11.0.25", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        // On a first run the device key stored in the database equals the Const value.
        assertEquals(Const.DEVICE_UNIQUE_KEY, DatabaseConstants.getDeviceUniqueKey(splash));
        assertEquals(NewConnectionActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedConnectionOpensTheListEvenWhenThePermissionIsRefused() {
        addConnection("http://erp.example.com", "sales", "Sales", 0);
        // Routing to the list with FROM_ACTIVITY set to S_ACTIVITY does not depend on the
        // permission answer; each pass relaunches the splash.
        for (int result : new int[]{0, -1}) {
            Intent next = nextStarted(launch(result));
            assertEquals(ConnectionListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("S_ACTIVITY", next.getStringExtra("FROM_ACTIVITY"));
        }
    }

    @Test
    public void tappedNotificationOpensProjectSignInWithItsAction() throws Exception {
        addConnection("http://erp.example.com/app/", "sales", "Sales", 0);
        Intent tap = new Intent(context, SplashActivity.class)
                .putExtra("msg_onclick", "{\"type\":\"tstruct\",\"value\":\"order\"}")
                .putExtra("project_details", "{\"projectname\":\"sales\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // The splash forwards the tap to an activity, which is opened here and starts the browser
        // intent. Its URL joins the saved connection URL, the Signin page, the device id and the
        // project name, and ends with the msg_onclick type and its value passed as name.
        Intent browser = nextStarted(open(nextStarted(splash)));
        assertTrue(browser.getDataString().startsWith("http://erp.example.com/app/aspx/Signin.aspx?hybridGUID="));
        assertTrue(browser.getDataString().endsWith("&deviceid=" + Const.DEVICE_UNIQUE_KEY
                + "&projName=sales&type=tstruct&name=order"));
    }

    @Test
    public void notificationForUnknownProjectShowsNoNotificationText() throws Exception {
        Intent tap = new Intent(context, NotificationActionActivity.class)
                .putExtra(NotificationActionActivity.ACTION_TYPE, NotificationActionActivity.MSG_ONCLICK_ACTION)
                .putExtra(NotificationActionActivity.DATA_MSG_ONCLICK, "{\"type\":\"t\",\"value\":\"v\"}")
                .putExtra(NotificationActionActivity.DATA_PROJECTNAME, "{\"projectname\":\"gone\"}");
        // A project name with no saved connection leaves the no-notification text visible and
        // starts nothing.
        NotificationActionActivity activity = open(tap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nonotification).getVisibility());
        assertNull(nextStarted(activity));
    }

    @Test
    public void otherExtrasAndForegroundNotificationOpenTheList() {
        Intent withExtras = new Intent(context, SplashActivity.class).putExtra("from", "tray");
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class, withExtras).setup().get());
        // Extras other than the notification keys still route on, marked EMPTY_ACTIVITY. The
        // foreground notification handler goes to the list marked Tweb.
        assertEquals("EMPTY_ACTIVITY", next.getStringExtra("FROM_ACTIVITY"));
        next = nextStarted(Robolectric.buildActivity(NotificationHandlerActivity.class).setup().get());
        assertEquals(ConnectionListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Tweb", next.getStringExtra("FROM_ACTIVITY"));
    }
}

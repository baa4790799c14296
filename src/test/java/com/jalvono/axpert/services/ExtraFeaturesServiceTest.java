/*
 * Checks that the location service offered to a Trusted Web Activity host answers extra commands
 * from the browser that opened a project. A fake browser package that handles http(s) views and
 * custom-tab connections is installed, and a saved connection is opened from the list so that this
 * browser is chosen. The service is then bound with the calling uid set to the browser's. Through
 * the AIDL stub the test asks for the permission state, starts location updates once fine location
 * is granted, and reads the fix delivered to the callback.
 */
package com.jalvono.axpert.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.trusted.ITrustedWebActivityCallback;
import android.support.customtabs.trusted.ITrustedWebActivityService;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.trusted.TrustedWebActivityService;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.R;
import com.jalvono.axpert.View.ConnectionListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

public class ExtraFeaturesServiceTest extends AppTest {

    /**
     * This is the package name of the fake browser. Its uid below is later set as the binder's
     * calling uid, so the service sees the calls as coming from this package.
     */
    private static final String BROWSER = "org.example.browser";
    private static final int BROWSER_UID = 10123;

    /** A browser that opens http(s) pages and supports custom tabs, as the TWA host. */
    private void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = BROWSER;
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = BROWSER;
        browser.applicationInfo.uid = BROWSER_UID;
        // SigningInfo is built through ReflectionHelpers and given one signature through its
        // shadow.
        browser.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        shadowOf(browser.signingInfo).setSignatures(new Signature[]{new Signature(new byte[]{1, 2, 3})});
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(browser);
        ComponentName view = new ComponentName(BROWSER, BROWSER + ".Browser");
        IntentFilter viewFilter = new IntentFilter(Intent.ACTION_VIEW);
        viewFilter.addCategory(Intent.CATEGORY_DEFAULT);
        viewFilter.addCategory(Intent.CATEGORY_BROWSABLE);
        viewFilter.addDataScheme("http");
        viewFilter.addDataScheme("https");
        // A view activity with a browsable http/https filter, plus a service answering
        // ACTION_CUSTOM_TABS_CONNECTION, make this package resolvable as a custom-tabs browser.
        pm.addActivityIfNotPresent(view);
        pm.addIntentFilterForActivity(view, viewFilter);
        ComponentName tabs = new ComponentName(BROWSER, BROWSER + ".Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }

    @Test
    public void browserOfTheOpenedProjectGetsLocation() throws Exception {
        installBrowser();
        addConnection("http://erp.example.com", "sales", "Sales", 1);
        ConnectionListActivity list = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
        ((RecyclerView) list.findViewById(R.id.rv_connection_list)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.llayout_root_cartlist).performClick();
        // The row click starts an intent that, once opened as an activity, launches the project in
        // this browser package.
        assertEquals(BROWSER, nextStarted(open(nextStarted(list))).getPackage());

        // From here on, calls on the bound service are seen as coming from the browser's uid.
        ShadowBinder.setCallingUid(BROWSER_UID);
        ITrustedWebActivityService service = ITrustedWebActivityService.Stub.asInterface(
                Robolectric.buildService(ExtraFeaturesService.class).create().get().onBind(new Intent()));
        final Map<String, Bundle> answers = new HashMap<>();
        ITrustedWebActivityCallback.Stub callback = new ITrustedWebActivityCallback.Stub() {
            @Override
            public void onExtraCallback(String name, Bundle args) {
                answers.put(name, args);
            }
        };
        // Before any grant the command still reports KEY_SUCCESS, and the answer arrives through
        // the callback with locationPermissionResult false.
        Bundle answer = service.extraCommand("checkAndroidLocationPermission", new Bundle(), callback);
        assertTrue(answer.getBoolean(TrustedWebActivityService.KEY_SUCCESS));
        assertFalse(answers.get("checkAndroidLocationPermission").getBoolean("locationPermissionResult"));

        // After fine location is granted, startLocation with high accuracy succeeds. Once
        // main-thread work runs, a simulated GPS fix reaches the callback as
        // onNewLocationAvailable with latitude, longitude and timestamp.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Bundle args = new Bundle();
        args.putBoolean("enableHighAccuracy", true);
        assertTrue(service.extraCommand("startLocation", args, callback).getBoolean(TrustedWebActivityService.KEY_SUCCESS));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(1000);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle location = answers.get("onNewLocationAvailable");
        assertEquals(12.97, location.getDouble("latitude"), 0);
        assertEquals(77.59, location.getDouble("longitude"), 0);
        assertEquals(1000, location.getLong("timeStamp"));
    }
}

/*
 * Checks the retry button of the no-connection screen. While the shadowed ConnectivityManager
 * reports no active network, a click shows a "No internet" toast and starts nothing. Once the
 * saved network info is put back, a second click opens the connection list and finishes the
 * screen.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvono.axpert.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NoInternetActivityTest extends AppTest {

    @Test
    public void retryToastsWhileOfflineAndOpensListWhenBack() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so it can be restored before the second click.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NoInternetActivity activity = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        activity.findViewById(com.jalvono.axpert.R.id.btn_retry).performClick();
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(com.jalvono.axpert.R.id.btn_retry).performClick();
        assertEquals(ConnectionListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

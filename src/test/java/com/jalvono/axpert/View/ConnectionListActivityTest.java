/*
 * Tests the connection list, built from rows inserted through addConnection before each activity
 * is created. row reaches a laid-out row by adapter position. The cases cover the initials avatar,
 * the edit round trip through ConnectToAppActivity, deletion, a swipe that opens a row and its
 * restoration from saved state, the tap that starts the hybrid data service and the browser
 * hand-off, the no-network branch, and the two menu entries.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.Model.ConnectionDetailsModel;
import com.jalvono.axpert.R;
import com.jalvono.axpert.preference.AxpertHybridSharedPreference;
import com.jalvono.axpert.services.PostHybridDataService;
import com.jalvono.axpert.utils.Const;
import com.jalvono.axpert.utils.SwipeRevealLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class ConnectionListActivityTest extends AppTest {

    private ConnectionListActivity list() {
        return Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
    }

    private static View row(ConnectionListActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.rv_connection_list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // itemView would then throw, so callers use positions on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsRowsWithInitialsAvatar() {
        // The double space is deliberate: shows matches the exact text, so the caption is expected
        // to display unchanged.
        addConnection("http://one.example.com", "one", "Sales  Order App", 0);
        ConnectionListActivity activity = list();
        assertTrue(shows(activity, "Sales  Order App"));
        assertTrue(shows(activity, "http://one.example.com"));
        ImageView avatar = row(activity, 0).findViewById(R.id.iv_pdtls_image);
        assertTrue(avatar.getDrawable() instanceof TextDrawable);
    }

    @Test
    public void editUpdatesThatRowAndDeleteRemovesIt() throws Exception {
        long id = addConnection("http://one.example.com", "one", "First", 1);
        addConnection("http://two.example.com", "two", "Second", 0);
        ConnectionListActivity activity = list();
        row(activity, 0).findViewById(R.id.edit_button).performClick();

        Intent edit = nextStarted(activity);
        ConnectionDetailsModel details = (ConnectionDetailsModel) edit.getSerializableExtra("CONNECTION_DETAILS");
        assertEquals(id, details.getProjectID());
        ConnectToAppActivity form = open(edit);
        assertEquals("http://one.example.com", ((EditText) form.findViewById(R.id.edt_url)).getText().toString());
        ((EditText) form.findViewById(R.id.edt_project_cap)).setText("Renamed");
        form.findViewById(R.id.btn_ok_url_details).performClick();

        // Saving the form starts the list again, and the opened list reads its rows afresh from
        // the database.
        ConnectionListActivity updated = open(nextStarted(form));
        // Still two rows: the edit is expected to update the stored row rather than add one.
        assertEquals(2, ((RecyclerView) updated.findViewById(R.id.rv_connection_list)).getAdapter().getItemCount());
        assertTrue(shows(updated, "Renamed"));
        assertTrue(!shows(updated, "First"));

        // Position 1 is "Second"; the adapter is expected to drop it in place, without recreating
        // the screen.
        row(updated, 1).findViewById(R.id.deleteButton).performClick();
        assertTrue(!shows(updated, "Second"));
        assertEquals(1, ((RecyclerView) updated.findViewById(R.id.rv_connection_list)).getAdapter().getItemCount());
    }

    @Test
    public void swipeRevealsButtonsAndSurvivesRecreation() {
        addConnection("http://one.example.com", "one", "First", 0);
        ActivityController<ConnectionListActivity> controller = Robolectric.buildActivity(ConnectionListActivity.class).setup();
        SwipeRevealLayout swipe = row(controller.get(), 0).findViewById(R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        float y = swipe.getHeight() / 2f;
        // Drags 200 px leftward at the row's vertical middle, from x 300 to 100. The move to 250
        // comes first, so a drag is under way before the larger move, and all events share down
        // time t.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(swipe.isOpened());

        Bundle state = new Bundle();
        // Saving before teardown captures the open state into the bundle, and the new activity is
        // set up with that bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        ConnectionListActivity recreated = Robolectric.buildActivity(ConnectionListActivity.class)
                .setup(state).get();
        SwipeRevealLayout restored = row(recreated, 0).findViewById(R.id.swipe_layout);
        assertTrue(restored.isOpened());
        // The content is expected to sit shifted left by twice the delete button's width; e.g. a
        // 60 px button gives -120.
        assertEquals(-row(recreated, 0).findViewById(R.id.deleteButton).getWidth() * 2,
                (int) row(recreated, 0).findViewById(R.id.llayout_root_cartlist).getTranslationX());
    }

    @Test
    public void tapOpensSignInPageWithLocationService() throws Exception {
        // Set before the tap so that it appears as deviceid in the built URL.
        Const.DEVICE_UNIQUE_KEY = "dev_42";
        // The last path segment Main.aspx is expected to become Signin.aspx, followed by
        // hybridGUID, deviceid and projName. The GUID differs per tap, so it is read back from the
        // service extra.
        addConnection("http://erp.example.com/app/aspx/Main.aspx", "sales", "Sales", 1);
        ConnectionListActivity activity = list();
        row(activity, 0).findViewById(R.id.llayout_root_cartlist).performClick();

        Intent service = shadowOf(activity).getNextStartedService();
        String url = service.getStringExtra(PostHybridDataService.FINAL_URL);
        String uuid = service.getStringExtra(PostHybridDataService.UNIQUE_ID);
        assertEquals("http://erp.example.com/app/aspx/Signin.aspx?hybridGUID=" + uuid + "&deviceid=dev_42&projName=sales", url);
        // The default of 0 means a missing extra fails, so a stored 1 must reach the service as 1.
        assertEquals(1, service.getIntExtra(PostHybridDataService.IS_GPS_NEEDED, 0));
        // A new preference instance reads stored values, so the tap is expected to persist the
        // last-visited site and the location flag.
        AxpertHybridSharedPreference pref = new AxpertHybridSharedPreference(activity);
        assertEquals("sales", pref.getLastVisitedSite().getStr_axmserver_projectName());
        assertTrue(pref.getIfLocationRequired());

        // TWA_Activity is expected to receive the same URL and then start a view intent on it.
        Intent twa = nextStarted(activity);
        assertEquals(url, twa.getStringExtra("URL"));
        TWA_Activity twaActivity = open(twa);
        Intent browser = nextStarted(twaActivity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void tapWithoutNetworkOpensNoInternet() {
        addConnection("http://erp.example.com", "sales", "Sales", 0);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline: NoInternetActivity is expected to start, with no
        // service.
        shadowOf(cm).setActiveNetworkInfo(null);
        ConnectionListActivity activity = list();
        row(activity, 0).findViewById(R.id.llayout_root_cartlist).performClick();
        assertEquals(NoInternetActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void menuAddsAConnectionAndOpensNotifications() {
        ConnectionListActivity activity = list();
        // onOptionsItemSelected is called directly with a RoboMenuItem that holds only an id, so
        // no menu inflation is needed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_connection));
        assertEquals(ConnectToAppActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        assertEquals(NotificationActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}

/*
 * Exercises the stored-notification screen against rows written straight into the app's SQLite
 * notification table. One test covers the list, the toolbar switch that swaps it for an enable
 * prompt, and the home menu item that empties both the list and the table. The other test taps a
 * row that has a URL and follows the intents it starts through to a browser view, then checks that
 * the web activity closes when started without a URL.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.Database.DatabaseConstants;
import com.jalvono.axpert.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class NotificationActivityTest extends AppTest {

    private void addNotification(String title, String message, String url) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.TRN_NTFY_TITLE, title);
        values.put(DatabaseConstants.TRN_NTFY_MESSAGE, message);
        values.put(DatabaseConstants.TRN_NTFY_ICON_URL, url);
        DatabaseConstants.insertDataToSqlite(context, DatabaseConstants.DATABASE_TABLE_TRN_NOTIFICATION, values);
    }

    @Test
    public void listsSwitchesAndClearsStoredNotifications() {
        // Rows go in before the activity is built, so its first load sees them; both rows have an
        // empty icon URL.
        addNotification("Order 7", "approved", "");
        addNotification("Order 8", "rejected", "");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(shows(activity, "Order 7"));
        assertTrue(shows(activity, "rejected"));

        // Queued main-thread tasks are run before the toolbar menu and its switch are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_notification)).getMenu();
        Switch toggle = menu.findItem(R.id.item_noti_switch).getActionView().findViewById(R.id.noti_switch);
        // The switch starts on. Turning it off replaces the rows with the prompt, and turning it
        // back on restores them.
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        assertTrue(shows(activity, "Please enable Notification"));
        assertFalse(shows(activity, "Order 7"));
        toggle.setChecked(true);
        assertTrue(shows(activity, "Order 7"));

        // On this screen the home item clears notifications: afterwards the adapter, the table and
        // a freshly built activity all show nothing stored.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_notification_list)).getAdapter().getItemCount());
        assertEquals(0, DatabaseConstants.getAllDataFromTBL(context, "select * from trn_notification").getCount());
        assertTrue(shows(Robolectric.buildActivity(NotificationActivity.class).setup().get(), "No Notification"));
    }

    @Test
    public void tappingANotificationOpensItsUrl() throws Exception {
        addNotification("Invoice", "ready", "http://erp.example.com/inv/12");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.rv_notification_list);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The row click starts an intent, which is opened as an activity, and that activity in
        // turn starts the ACTION_VIEW intent for the stored URL.
        Intent browser = nextStarted(open(nextStarted(activity)));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://erp.example.com/inv/12", browser.getDataString());

        // started without a URL, it closes
        Activity noUrl = open(new Intent(context, TWA_Activity.class));
        // The close is checked only after queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noUrl.isFinishing());
    }
}

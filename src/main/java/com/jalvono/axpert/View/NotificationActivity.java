/*
 * Lists the notifications stored in the local trn_notification table. A toolbar switch hides or
 * shows the list, and a menu item deletes all stored rows. getNotificationData reloads
 * list_Notification from the database and either builds a new adapter or shows "No Notification".
 * setSwitchEvent picks what is visible from the switch state and the current list size.
 * list_Notification is shared by loading, the switch and the adapter, so it is filled in onCreate
 * before the menu's switch logic reads its size. Tapping a row that has a URL opens that URL
 * through TWA_Activity.
 */
package com.jalvono.axpert.View;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.Adapter.NotificationAdater;
import com.jalvono.axpert.Database.DatabaseConstants;
import com.jalvono.axpert.Model.NotificationModel;
import com.jalvono.axpert.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity {
    AppBarLayout appBarLayoutdashboard;
    RecyclerView rv_NotificationList;
    NotificationAdater noti_Adapter;
    TextView txt_Notify_info;
    /**
     * Holds the rows from the last load; it is cleared and refilled on each reload, and the
     * adapter wraps this same object.
     */
    private ArrayList<NotificationModel> list_Notification = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getViews();
        // Runs before the options menu exists, so the initial setSwitchEvent call sees the loaded
        // rows.
        getNotificationData();
    }

    private void getViews() {
        rv_NotificationList = findViewById(R.id.rv_notification_list);
        txt_Notify_info = findViewById(R.id.txt_notification_info);

        Toolbar toolbar = findViewById(R.id.toolbar_notification);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimaryDark);
        toolbar.setVisibility(View.VISIBLE);
        setTitle("Notification");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_switch_noti, menu);
        MenuItem item = menu.findItem(R.id.item_noti_switch);

        Switch s = MenuItemCompat.getActionView(item).findViewById(R.id.noti_switch);
        // The listener is attached only after setChecked, so the initial state is applied by
        // calling setSwitchEvent directly.
        s.setChecked(true);
        setSwitchEvent(s.isChecked());
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSwitchEvent(isChecked);
            }
        });
        return true;
    }

    private void setSwitchEvent(boolean isChecked){
        if(isChecked){
            // With rows present, switching on reloads from the database, so the menu's initial
            // call runs a second load after onCreate's. An empty list is not reloaded and just
            // shows the empty text.
            if (list_Notification.size() > 0) {
                rv_NotificationList.setVisibility(View.VISIBLE);
                txt_Notify_info.setVisibility(View.GONE);
                getNotificationData();
            } else {
                rv_NotificationList.setVisibility(View.GONE);
                txt_Notify_info.setVisibility(View.VISIBLE);
                txt_Notify_info.setText("No Notification");
            }
        }else {
            rv_NotificationList.setVisibility(View.GONE);
            txt_Notify_info.setVisibility(View.VISIBLE);
            txt_Notify_info.setText("Please enable Notification");
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_home deletes the stored notifications, passing an empty third argument. If no
        // rows were ever loaded the adapter is still null, and only the delete runs.
        if(id == R.id.action_home) {
            DatabaseConstants.deleteDataToSqlite(this, "trn_notification", "");
            if (noti_Adapter != null) {
                noti_Adapter.clearAdapter();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void getNotificationData() {
        try {
            // Cleared first so repeated loads, from onCreate and then the switch, do not duplicate
            // rows.
            list_Notification.clear();
            Cursor cursor = DatabaseConstants.getAllDataFromTBL(this, "select * from trn_notification");
            if (cursor != null) {
                // Reads one row per pass from the cursor's current position until it has passed
                // the last row.
                while (!cursor.isAfterLast()) {
                    // Columns are looked up by name on every row; a name absent from the result
                    // gives index -1.
                    String title = cursor.getString(cursor.getColumnIndex("Title"));
                    String message = cursor.getString(cursor.getColumnIndex("Message"));
                    String image_url = cursor.getString(cursor.getColumnIndex("Notfy_icon_url"));
                    list_Notification.add(new NotificationModel(title, message, image_url));
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Only a non-empty load builds an adapter; otherwise the list is hidden and the empty text
        // is shown.
        if (list_Notification.size() > 0) {
            populateNotificationAdapter();
        } else {
            rv_NotificationList.setVisibility(View.GONE);
            txt_Notify_info.setVisibility(View.VISIBLE);
            txt_Notify_info.setText("No Notification");
        }

    }

    private void populateNotificationAdapter() {
        // Every load builds a fresh adapter, replacing the field's previous one.
        noti_Adapter = new NotificationAdater(list_Notification);
        rv_NotificationList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rv_NotificationList.setLayoutManager(layoutManager);
        rv_NotificationList.setAdapter(noti_Adapter);
        noti_Adapter.setOnItemClickListener(new NotificationAdater.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, String web_url) {
                // Items with an empty URL do nothing when clicked. Others open the URL in the
                // trusted web activity.
                if (web_url.length() > 0) {
                    callWebView(web_url);
                }
            }
        });
    }

    /**
     * The URL goes under the "URL" key, the key TWA_Activity reads.
     */
    private void callWebView( String web_url){
        Bundle bundle = new Bundle();
        bundle.putString("URL", web_url);
        Intent intent = new Intent(this, TWA_Activity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

/*
 * Lists the connections stored in the axmserver SQLite table and lets the user open, edit, delete
 * or add them. onCreate first stores any connection details passed in, then builds the adapter and
 * restores its open-row state, and only then loads rows, so a just-saved row shows in the first
 * listing. getProjectList refills list_Projects in place and notifies the adapter, and every click
 * handler looks its row up by position in that list. Opening a row starts a foreground posting
 * service and the web activity with the same sign-in URL and GUID.
 */
package com.jalvono.axpert.View;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.Adapter.ConnectionListAdapter;
import com.jalvono.axpert.Database.DataAccessLayer;
import com.jalvono.axpert.Database.DatabaseConstants;
import com.jalvono.axpert.Model.ConnectionDetailsModel;
import com.jalvono.axpert.Model.ServerProjectModel;
import com.jalvono.axpert.R;
import com.jalvono.axpert.preference.AxpertHybridSharedPreference;
import com.jalvono.axpert.services.PostHybridDataService;
import com.jalvono.axpert.utils.CommonUtils;
import com.jalvono.axpert.utils.Const;
import com.jalvono.axpert.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The saved connections (table axmserver). With FROM_ACTIVITY "C_ACTIVITY" it first stores the
 * CONNECTION_DETAILS: a new row for project id 0, else an update of the row with that id.
 */
public class ConnectionListActivity extends AppCompatActivity implements ConnectionListAdapter.OnItemClickListener {
    RecyclerView rv_ConnectionList;
    ConnectionListAdapter connectionListAdapter;
    /**
     * Final and refilled in place by getProjectList, because it is the list handed to the adapter.
     */
    private final ArrayList<ServerProjectModel> list_Projects = new ArrayList<>();
    private AxpertHybridSharedPreference pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_list);
        Toolbar toolbar = findViewById(R.id.toolbar_connection_list);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle("Connections");
        pref = new AxpertHybridSharedPreference(this);

        Bundle bundle = getIntent().getExtras();
        // The savedInstanceState check stops a recreation from storing the same details again. The
        // intent extras survive recreation, so without it an insert (project id 0) would add a
        // duplicate row each time.
        if (savedInstanceState == null && bundle != null && "C_ACTIVITY".equalsIgnoreCase(bundle.getString("FROM_ACTIVITY"))) {
            saveConnectionDetails((ConnectionDetailsModel) getIntent().getSerializableExtra("CONNECTION_DETAILS"));
        }

        connectionListAdapter = new ConnectionListAdapter(list_Projects);
        connectionListAdapter.setOnItemClickListener(this);
        // Restores which rows were swiped open before the recreation, ahead of any row being
        // bound.
        if (savedInstanceState != null) {
            connectionListAdapter.restoreStates(savedInstanceState);
        }
        rv_ConnectionList = findViewById(R.id.rv_connection_list);
        rv_ConnectionList.setLayoutManager(new LinearLayoutManager(this));
        rv_ConnectionList.setAdapter(connectionListAdapter);
        // Runs after the adapter is created because getProjectList calls notifyDataSetChanged on
        // it.
        getProjectList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreStates in onCreate.
        connectionListAdapter.saveStates(outState);
    }

    /**
     * Project id 0 marks a connection not yet stored. Any other id is the AXMSERVER_ID of the row
     * to overwrite. The location flag is stored as 1 or 0, which getProjectList and the click
     * handlers read back.
     */
    private void saveConnectionDetails(ConnectionDetailsModel details) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstants.AXMSERVER_URL, details.getWeb_URL());
        values.put(DatabaseConstants.AXMSERVER_PROJECT_NAME, details.getProjectName());
        values.put(DatabaseConstants.AXMSERVER_PROJECT_CAPTION, details.getProjectCaption());
        values.put(DatabaseConstants.AXMSERVER_SCRIPTS_URI, details.getScriptsURI());
        values.put(DatabaseConstants.IS_LOCATION_REQUIRED, details.isLocationEnabled() ? 1 : 0);
        values.put(DatabaseConstants.AXMSERVER_UPDATED_ON,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        if (details.getProjectID() == 0) {
            DatabaseConstants.insertDataToSqlite(this, DatabaseConstants.DB_TABLE_AXMSERVER, values);
        } else {
            SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(this).getWritableDatabase();
            try {
                // An id that matches no row updates nothing. An SQLException is only printed, so
                // the list then shows the old values.
                db.update(DatabaseConstants.DB_TABLE_AXMSERVER, values, DatabaseConstants.AXMSERVER_ID + " = ?",
                        new String[]{String.valueOf(details.getProjectID())});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void getProjectList() {
        list_Projects.clear();
        // The loop reads from the current position without moving first. It needs the cursor to
        // come back already on its first row, and an empty result to be already after-last.
        Cursor cursor = DatabaseConstants.getAllDataFromTBL(this, "select * from " + DatabaseConstants.DB_TABLE_AXMSERVER);
        if (cursor != null) {
            while (!cursor.isAfterLast()) {
                ServerProjectModel model = new ServerProjectModel();
                model.setStr_axmserver_id(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.AXMSERVER_ID)));
                model.setStr_axmserver_url(cursor.getString(cursor.getColumnIndex(DatabaseConstants.AXMSERVER_URL)));
                model.setStr_axmserver_projectName(cursor.getString(cursor.getColumnIndex(DatabaseConstants.AXMSERVER_PROJECT_NAME)));
                model.setStr_axmserver_projectCap(cursor.getString(cursor.getColumnIndex(DatabaseConstants.AXMSERVER_PROJECT_CAPTION)));
                model.setStr_axmserver_scriptsuri(cursor.getString(cursor.getColumnIndex(DatabaseConstants.AXMSERVER_SCRIPTS_URI)));
                model.setIsLocationRequired(cursor.getInt(cursor.getColumnIndex(DatabaseConstants.IS_LOCATION_REQUIRED)));
                model.setStr_axmserver_updOn(cursor.getString(cursor.getColumnIndex(DatabaseConstants.AXMSERVER_UPDATED_ON)));
                list_Projects.add(model);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Runs on every call, including when the cursor was null and the list is left empty.
        connectionListAdapter.notifyDataSetChanged();
    }

    /**
     * Carries the row's real id, so saveConnectionDetails updates this row instead of inserting
     * when these details come back with FROM_ACTIVITY "C_ACTIVITY".
     */
    @Override
    public void onEdite_ItemClick(int position) {
        ServerProjectModel model = list_Projects.get(position);
        ConnectionDetailsModel details = new ConnectionDetailsModel(model.getStr_axmserver_id(), model.getStr_axmserver_url(),
                model.getStr_axmserver_projectName(), model.getStr_axmserver_projectCap(),
                model.getStr_axmserver_scriptsuri(), model.getIsLocationRequired() == 1);
        Intent intent = new Intent(this, ConnectToAppActivity.class);
        intent.putExtra("FROM_ACTIVITY", "C_ACTIVITY");
        intent.putExtra("CONNECTION_DETAILS", details);
        startActivity(intent);
    }

    /**
     * Deletes by the row's id, then reloads the whole table rather than removing one item, so
     * positions stay in step with list_Projects.
     */
    @Override
    public void onDelete_ItemClick(int position) {
        SQLiteDatabase db = DataAccessLayer.DatabaseHelper.getInstance(this).getWritableDatabase();
        db.delete(DatabaseConstants.DB_TABLE_AXMSERVER, DatabaseConstants.AXMSERVER_ID + " = ?",
                new String[]{String.valueOf(list_Projects.get(position).getStr_axmserver_id())});
        getProjectList();
    }

    /**
     * Opens the project's sign-in page in the trusted web activity, with the location service
     * beside it; without network, the no-internet screen.
     */
    @Override
    public void ItemClick(int position) {
        // Checked before anything starts, so with no connection neither the service nor the web
        // activity is launched.
        if (!Util.isInternetAvailable(this)) {
            startActivity(new Intent(this, NoInternetActivity.class));
            return;
        }
        ServerProjectModel model = list_Projects.get(position);
        boolean isLocationRequired = model.getIsLocationRequired() == 1;
        // A fresh GUID on each click links this sign-in to the service's post. The same value goes
        // into the URL's hybridGUID and into UNIQUE_ID.
        String uuid = UUID.randomUUID().toString();
        String url = CommonUtils.getBaseUrl(model.getStr_axmserver_url()) + "/aspx/Signin.aspx?hybridGUID=" + uuid
                + "&deviceid=" + Const.DEVICE_UNIQUE_KEY + "&projName=" + Uri.encode(model.getStr_axmserver_projectName());

        Intent serviceIntent = new Intent(this, PostHybridDataService.class);
        serviceIntent.putExtra(PostHybridDataService.FINAL_URL, url);
        serviceIntent.putExtra(PostHybridDataService.UNIQUE_ID, uuid);
        serviceIntent.putExtra(PostHybridDataService.IS_GPS_NEEDED, isLocationRequired ? 1 : 0);
        // On API 26 and above the service must call startForeground soon after starting. Below
        // that this is a plain startService.
        ContextCompat.startForegroundService(this, serviceIntent);

        // Stored before the web activity opens, together with the location flag.
        pref.saveLastSiteVisited(model);
        pref.saveIfLocationRequired(isLocationRequired);

        Intent intent = new Intent(this, TWA_Activity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connection_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_connection) {
            startActivity(new Intent(this, ConnectToAppActivity.class));
            return true;
        } else if (id == R.id.action_notification) {
            startActivity(new Intent(this, NotificationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Drives the Bluetooth picker. Two bonded devices are planted on the shadowed default adapter, and
 * a receiver for the local "MyData" broadcast records what the picker sends. The picker's dialog
 * rows are read back as name plus MAC address. Clicking the printer's row is expected to store its
 * address in Const.WM_BT_PAIREDDEVICE, send one broadcast, dismiss the dialog and finish the
 * activity.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BTSelectionActivityTest extends AppTest {

    @Test
    public void listsPairedDevicesAndChoosingOneBroadcastsAndCloses() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("TSC Alpha");
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(phone).setName("Phone");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Adapter state and the bonded set are configured before the activity is built, so they
        // are in place when setup runs.
        shadowOf(adapter).setEnabled(true);
        // A HashSet has no order, so rows are matched by their text rather than by position.
        HashSet<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(printer);
        bonded.add(phone);
        shadowOf(adapter).setBondedDevices(bonded);
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("MyData"));

        BTSelectionActivity activity = Robolectric.buildActivity(BTSelectionActivity.class).setup().get();
        // The device list lives in the dialog rather than in the activity's content, so lookups go
        // through dialog.findViewById.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the RecyclerView lay out its rows; getChildCount counts only rows that are
        // attached.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = dialog.findViewById(R.id.bt_device_recycler);
        List<String> rows = new ArrayList<>();
        View chosen = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.device_name_single_cell)).getText().toString();
            rows.add(name + " " + ((TextView) row.findViewById(R.id.mac_address)).getText());
            if (name.equals("TSC Alpha")) {
                chosen = row;
            }
        }
        assertTrue(rows.contains("TSC Alpha 00:11:22:33:44:55"));
        assertTrue(rows.contains("Phone 66:77:88:99:AA:BB"));
        // If no row reads the printer's name, chosen stays null and performClick throws, so the
        // test fails here.
        chosen.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("00:11:22:33:44:55", Const.WM_BT_PAIREDDEVICE.getMacAddress());
        assertEquals(1, received.size());
        assertTrue(!dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}

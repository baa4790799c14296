/*
 * Lets the user pick one of the phone's bonded Bluetooth devices and hands that choice to the rest
 * of the app. onCreate shows a dialog listing each bonded device's name and address. When a row is
 * tapped, the adapter calls onItemClickListener, which stores the pick in the static
 * Const.WM_BT_PAIREDDEVICE, sends an extras-free local broadcast with action "MyData" and
 * finishes. Receivers get nothing from the broadcast itself and must read the shared field.
 */
package com.jalvono.axpert.View;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.R;
import com.jalvono.axpert.preference.AxpertHybridSharedPreference;
import com.jalvono.axpert.printServices.bluetoothDevices.PairedDevices;
import com.jalvono.axpert.printServices.bluetoothDevices.PairedDevicesListAdapter;
import com.jalvono.axpert.utils.Const;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class BTSelectionActivity extends AppCompatActivity implements PairedDevicesListAdapter.OnItemClickInterface{

    private Dialog btDialog;
    private AxpertHybridSharedPreference pref;
    private LocalBroadcastManager broadcaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_t_selection);
        broadcaster = LocalBroadcastManager.getInstance(this);
        showPairedBtDeviceDialog();
    }

    /**
     * Builds the picker dialog in code with no title bar; a tap outside the dialog does not cancel
     * it, so a stray touch won't close the list.
     */
    void showPairedBtDeviceDialog() {

        btDialog = new Dialog(this);
        btDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        btDialog.setCanceledOnTouchOutside(false);
        btDialog.setContentView(R.layout.paired_device_dialog);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The width is six sevenths of the screen in integer pixels: 6 × 1080 / 7 = 925 on a
        // 1080-pixel-wide display. Multiplying before dividing loses less to truncation than 6 ×
        // (1080 / 7) = 924.
        Objects.requireNonNull(btDialog.getWindow()).setLayout(6 * width / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        ArrayList<PairedDevices> pairedDevices = getPairedDevices();
        RecyclerView recyclerView = btDialog.findViewById(R.id.bt_device_recycler);
        PairedDevicesListAdapter pairedDevicesListAdapter = new PairedDevicesListAdapter(pairedDevices, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(pairedDevicesListAdapter);
        btDialog.show();

    }

    /**
     * Returns an empty list when getDefaultAdapter gives null, as on hardware without Bluetooth,
     * so the dialog then shows no rows instead of failing.
     */
    private ArrayList<PairedDevices> getPairedDevices() {
        ArrayList<PairedDevices> pairedDevicesArrayList = new ArrayList<>();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                pairedDevicesArrayList.add(new PairedDevices(bt.getName(), bt.getAddress()));
            }
        }
        return pairedDevicesArrayList;
    }

    @Override
    public void onItemClickListener(PairedDevices pairedDevices) {
        // The choice is stored before the broadcast because the Intent carries no extras; a
        // receiver learns which device was chosen only by reading this field.
        Const.WM_BT_PAIREDDEVICE = pairedDevices;
        btDialog.dismiss();

        // LocalBroadcastManager delivers only inside this app's process, to receivers registered
        // for the "MyData" action.
        Intent intent = new Intent("MyData");
        broadcaster.sendBroadcast(intent);
        finish();
    }
}

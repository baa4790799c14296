/*
 * Shows one row per PairedDevices entry in a RecyclerView, with the device name and MAC address,
 * and reports a tapped row's device to the caller through OnItemClickInterface. The adapter keeps
 * the list it is given rather than a copy of its own. Item count, binding and click lookup all
 * read that list live, so any change to it must be followed by a RecyclerView notify call.
 */
package com.jalvono.axpert.printServices.bluetoothDevices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.R;

import java.util.ArrayList;

public class PairedDevicesListAdapter extends
        RecyclerView.Adapter<PairedDevicesListAdapter.BtViewHolder> {

    private static final String TAG = "PairedDevicesListAdapter";

    /**
     * Shared with the caller: onBindViewHolder and getItemCount read it directly, and so does each
     * row's click listener.
     */
    private ArrayList<PairedDevices> pairedDevices;
    private PairedDevicesListAdapter.OnItemClickInterface onItemClickInterface;

    public PairedDevicesListAdapter(ArrayList<PairedDevices> pairedDevices, PairedDevicesListAdapter.OnItemClickInterface onItemClickInterface) {
        this.pairedDevices = pairedDevices;
        this.onItemClickInterface = onItemClickInterface;
    }

    @NonNull
    @Override
    public BtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_bt_device_layout, parent, false);

        return new BtViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BtViewHolder holder, int position) {
        // RecyclerView passes only positions from 0 to getItemCount() - 1, so this get stays in
        // range while the list is unchanged.
        PairedDevices pairedDevice = pairedDevices.get(position);
        holder.deviceNameTv.setText(pairedDevice.getDeviceName());
        holder.macAddresstv.setText(pairedDevice.getMacAddress());
    }

    @Override
    public int getItemCount() {
        return pairedDevices.size();
    }

    public class BtViewHolder extends RecyclerView.ViewHolder {

        TextView deviceNameTv;
        TextView macAddresstv;

        public BtViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceNameTv = itemView.findViewById(R.id.device_name_single_cell);
            macAddresstv = itemView.findViewById(R.id.mac_address);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row being removed or rebound has no position; its tap is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The position is read at tap time, not bind time, so a row that has moved
                        // since binding still reports the device now shown in it.
                        onItemClickInterface.onItemClickListener(pairedDevices.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Implemented by the caller and passed to the constructor; it gets the PairedDevices object
     * from the list itself.
     */
    public interface OnItemClickInterface {
        void onItemClickListener(PairedDevices pairedDevice);
    }
}

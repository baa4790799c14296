/*
 * Both values are fixed at construction and only read afterwards, so one instance can be held and
 * shared, as Const.WM_BT_PAIREDDEVICE does.
 */
package com.jalvono.axpert.printServices.bluetoothDevices;

/**
 * A paired Bluetooth device: its name and MAC address.
 */
public class PairedDevices {
    private final String deviceName;
    private final String macAddress;

    public PairedDevices(String deviceName, String macAddress) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }
}

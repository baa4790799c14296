/*
 * Keeps app settings in one private SharedPreferences file. The last visited server project and
 * the chosen paired Bluetooth device are stored as Gson JSON strings, the Bluetooth printer
 * address as a plain string, and two flags as booleans. Every instance opens the same named file,
 * so a value saved through one instance can be read through any other. Writes use apply, except
 * clearing the selected device, which uses commit.
 */
package com.jalvono.axpert.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvono.axpert.Model.ServerProjectModel;
import com.jalvono.axpert.printServices.bluetoothDevices.PairedDevices;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class AxpertHybridSharedPreference {

    private static final String PREFERENCE = "com.jalvono.axpert_hybrid";
    private static final String LAST_SITE_VISITED = "com.jalvono.axpert_hybrid.LAST_SITE_VISITED";
    private static final String BT_MAC_ADDRESS = "com.jalvono.axpert_hybrid.BT_MAC_ADDRESS";
    private static final String IS_LOCATION_REQUIRED = "com.jalvono.axpert_hybrid.IS_LOCATION_REQUIRED";
    private final static String SHOW_HINTSCREEN = "com.jalvono.axpert_hybrid.SHOW_HINT_SCREEN";
    private final static String SELECTED_DEVICE = "com.jalvono.axpert_hybrid.selected_bluetooth_device";


    private SharedPreferences preferences;

    public AxpertHybridSharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }


    public void saveLastSiteVisited(ServerProjectModel serverProjectModel) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(serverProjectModel);
        editor.putString(LAST_SITE_VISITED, json);
        editor.apply();
    }

    public ServerProjectModel getLastVisitedSite() {

        Gson gson = new Gson();
        String json = preferences.getString(LAST_SITE_VISITED, "");
        // If nothing has been saved, the empty default string makes Gson return null. Unlike
        // getSelectedPairedDevice, a JsonSyntaxException from stored text is not caught here and
        // reaches the caller.
        return gson.fromJson(json, ServerProjectModel.class);

    }

    public void saveBtPrinterMacAddress(String address) {
        preferences.edit()
                .putString(BT_MAC_ADDRESS, address).apply();

    }

    public String getBtMacAddress() {
        String name = null;
        try {
            // Returns null when no address has been stored. If the key holds a non-string value,
            // getString throws ClassCastException, which the catch turns into a null result.
            name = preferences.getString(BT_MAC_ADDRESS, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    public void saveSelectedDevice(PairedDevices result) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(result);
        editor.putString(SELECTED_DEVICE, json);
        editor.apply();
    }

    public void ClearSelectedBTDevice() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(SELECTED_DEVICE);
        // commit writes synchronously and reports success as a boolean, but that result is not
        // checked.
        editor.commit();

    }

    public PairedDevices getSelectedPairedDevice() {

        PairedDevices obj = null;
        try {
            Gson gson = new Gson();
            String json = preferences.getString(SELECTED_DEVICE, "");
            // With the empty default, Gson yields null. Malformed JSON is caught below and also
            // leaves obj null.
            obj = gson.fromJson(json, PairedDevices.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return obj;

    }

    public void saveIfLocationRequired(boolean isRequired) {
        preferences.edit().putBoolean(IS_LOCATION_REQUIRED, isRequired).apply();
    }

    public boolean getIfLocationRequired() {
        // Stays false until saveIfLocationRequired is called.
        return preferences.getBoolean(IS_LOCATION_REQUIRED, false);
    }

    //Hint screen Sp
    public void SP_saveShow_HintScreen_Value(boolean show_hintScreen) {
        preferences.edit().putBoolean(SHOW_HINTSCREEN, show_hintScreen).apply();
    }

    public boolean SP_isShow_HintScreen() {
        // Defaults to true, so the hint screen keeps showing until false is saved.
        return preferences.getBoolean(SHOW_HINTSCREEN, true);
    }


}

package com.jalvono.axpert.utils;

import android.database.DatabaseUtils;

import com.jalvono.axpert.printServices.bluetoothDevices.PairedDevices;

/**
 * Values shared across screens and services.
 */
public class Const {
    /**
     * The cloud service that registers client ids; the axpert.cloud.url system property points it
     * elsewhere.
     */
    public static String CLOUD_URL = System.getProperty("axpert.cloud.url", "http://127.0.0.1:8090/");
    public static String CLOUD_PROJECT = "axcloud";
    public static String DUMMY_USER = "guest";
    public static String DUMMYUSER_PWD = "guest";

    /**
     * Base URL of the Retrofit client; RetroFitClient.resetRetrofitInstance makes a change take
     * effect.
     */
    public static String BASE_URL = CLOUD_URL;
    public static String PROJECT_NAME = CLOUD_PROJECT;
    public static String DEVICE_UNIQUE_KEY = "";
    public static PairedDevices WM_BT_PAIREDDEVICE;

    /**
     * The projects registered for a client id, one row each.
     */
    public static String getSQLforClientID(String clientID) {
        return "select web_url, scripts_uri, projectname, project_cap, expirydate, dbtype, notify_uri"
                + " from registered_projects where clientid = " + DatabaseUtils.sqlEscapeString(clientID.trim());
    }
}

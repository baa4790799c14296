/*
 * Handles DownloadManager completion broadcasts by looking up the finished download by its id. On
 * success, it turns the local URI into a file path and passes it to
 * CustomPrintActivity.newIntentToActivity. Downloads with any other status are not forwarded.
 */
package com.jalvono.axpert.printServices.downloadUtil;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.jalvono.axpert.printServices.CustomPrintActivity;

import java.io.File;

public class FileDownloader extends BroadcastReceiver {

    private static final String TAG = "FileDownloader";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager.Query query = new DownloadManager.Query();
            // The id from the broadcast narrows the query to that one download.
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = manager.query(query);
            // If no row matches, nothing is forwarded, but the cursor is still closed below.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    File file = null;
                    if (uriString != null) {
                        file = new File(Uri.parse(uriString).getPath());
                    }
                    String newFile = null;
                    if (file != null) {
                        newFile = file.getAbsolutePath();
                        // Errors from starting the activity are caught and printed so they do not
                        // escape onReceive.
                        try{
                            CustomPrintActivity.newIntentToActivity(context, newFile);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "onReceive: " + newFile);
                } else {
                    c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                }
            }
            c.close();
        }
    }
}

/*
 * Copies the resource at the first URL argument to a file named axpertFile.pdf at the root of
 * external storage, on AsyncTask's background thread. Bytes move in 1024-byte chunks until read
 * returns -1, and the String result carries the outcome to onPostExecute.
 */
package com.jalvono.axpert.Network;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFiles extends AsyncTask<String, Integer, String> {



    @Override
    protected String doInBackground(String... sUrl) {

        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(sUrl[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            input = new BufferedInputStream(url.openStream());
            // The name is fixed, so each download replaces the previous file; if the location
            // can't be written, this constructor throws and the task returns that exception's
            // text.
            output = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "axpertFile.pdf"));

            byte data[] = new byte[1024];

            int count = 0;
            // read reports how many bytes it filled, which may be fewer than 1024, so only that
            // many are written; a 2500-byte file is written as 1024, 1024, then 452.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // null means the file was saved; a failure returns its description.
            return e.toString();
        } finally {
            // Closing again here covers the exception path, where the streams would otherwise stay
            // open; a close failure is dropped, so it cannot replace the value already being
            // returned.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }
}

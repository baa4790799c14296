/*
 * Static helpers: a network check, an append-only log file, rendering PDF pages to bitmaps and
 * saving bitmaps as image files in the app's private files folder. writeLog and getBitmap log IO
 * errors instead of throwing. saveImageToStorage passes them to the caller.
 */
package com.jalvono.axpert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Util {
    private static final String TAG = "Util";
    public static final String LOG_FILE = "axpert_log.txt";

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network. Connected means a network
        // is up, not that any server answers.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Appends the line to the app's log file in its private files folder.
     */
    public static void writeLog(String text, Context context) {
        // The true argument opens the file in append mode; try-with-resources closes the writer
        // even when the write fails.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
            writer.append(text).append("\n");
        } catch (IOException e) {
            Log.e(TAG, "writeLog: " + e.getMessage());
        }
    }

    /**
     * One bitmap per page of the PDF, on white, sized to the page at the screen's density.
     */
    public static ArrayList<Bitmap> getBitmap(File file, Context context) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        float density = context.getResources().getDisplayMetrics().density;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // Each page is closed before the next opens, since PdfRenderer allows only one open
            // page at a time.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Page size is in points scaled by density. For example, a 595×842 page at density
                // 2.0 gives a 1190×1684 bitmap.
                Bitmap bitmap = Bitmap.createBitmap((int) (page.getWidth() * density),
                        (int) (page.getHeight() * density), Bitmap.Config.ARGB_8888);
                // Filled white first, because a new ARGB_8888 bitmap is transparent and the page
                // draws over its existing pixels.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                page.close();
                bitmaps.add(bitmap);
            }
        } catch (IOException e) {
            // On an IO error the list is returned with the pages rendered so far, possibly none.
            Log.e(TAG, "getBitmap: " + e.getMessage());
        }
        return bitmaps;
    }

    /**
     * Writes the bitmap as a JPEG ("jpg"/"jpeg") or PNG file in the app's files folder.
     */
    public static File saveImageToStorage(Bitmap bitmap, Context context, String ext) throws IOException {
        boolean jpeg = ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg");
        // Named from the current time in milliseconds, e.g. print_<millis>.png.
        File file = new File(context.getFilesDir(), "print_" + System.currentTimeMillis() + "." + ext);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any extension other than jpg or jpeg gets PNG data whatever the file is named. The
            // quality 100 has no effect for PNG.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File saveImageToStorage(Bitmap bitmap, Context context) throws IOException {
        return saveImageToStorage(bitmap, context, "png");
    }

    public static float applyDimension(int unit, int value, DisplayMetrics metrics) {
        return TypedValue.applyDimension(unit, value, metrics);
    }
}

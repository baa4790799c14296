// Stand-in for the Bixolon label printer SDK (com.bixolon.labelprinter, vendor SDK, not served).
// The printer is a device: each print is reported with Log.i under the tag "BixolonLabelPrinter".
package com.bixolon.labelprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BixolonLabelPrinter {

    private static final String TAG = "BixolonLabelPrinter";

    private boolean connected = false;
    private Bitmap bitmap;

    public BixolonLabelPrinter(Context context, Handler handler, Looper looper) {
    }

    public void connect(String address, int timeout) {
        connect(address);
    }

    public void connect(String address) {
        // Marks the printer connected without opening any link, whatever the address; the Bixolon
        // SDK connects to the printer at that address.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void beginTransactionPrint() {
        bitmap = null;
    }

    public void setLength(int labelLength, int gapLength, int mediaType, int offsetLength) {
    }

    public void drawBitmap(Bitmap bitmap, int horizontalPosition, int verticalPosition, int width, int level, boolean dithering) {
        this.bitmap = bitmap;
    }

    public void print(int copies, int sets) {
        if (!connected || bitmap == null) {
            return;
        }
        Log.i(TAG, "printed copies=" + copies + " sets=" + sets + " bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void endTransactionPrint() {
        bitmap = null;
    }
}

package com.jalvono.axpert.printServices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Drives a TSC label printer with TSPL commands over an open RFCOMM socket's streams.
 */
public class TSCPrinter {
    private static final byte[] STATUS_QUERY = {0x1B, '!', '?'};
    private static final long STATUS_TIMEOUT_MS = 2000;

    private final OutputStream outputStream;
    private final InputStream inputStream;

    /**
     * The socket is already connected; the printer is driven through its two streams.
     */
    public TSCPrinter(Context context, BluetoothAdapter bluetoothAdapter, BluetoothSocket bluetoothSocket,
                      OutputStream outputStream, InputStream inputStream) {
        this.outputStream = outputStream;
        this.inputStream = inputStream;
    }

    /**
     * Label width and height in mm, print speed (inch/s), darkness (0-15), sensor (0 gap, 1 black
     * mark), the gap or mark height and its offset in mm.
     */
    public void setup(int width, int height, int speed, int density, int sensor, int vertical, int offset) throws IOException {
        sendcommand("SIZE " + width + " mm, " + height + " mm\r\n");
        sendcommand((sensor == 1 ? "BLINE " : "GAP ") + vertical + " mm, " + offset + " mm\r\n");
        sendcommand("SPEED " + speed + "\r\n");
        sendcommand("DENSITY " + density + "\r\n");
    }

    public void clearbuffer() throws IOException {
        sendcommand("CLS\r\n");
    }

    public void sendcommand(String command) throws IOException {
        outputStream.write(command.getBytes(StandardCharsets.US_ASCII));
        outputStream.flush();
    }

    /**
     * Sends the image at (x, y) in dots as a TSPL BITMAP: one bit a dot, 8 dots a byte, a 0 bit
     * for a dark dot (printed) and a 1 bit for a light one.
     */
    public void sendpicture(int x, int y, String imagePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            throw new IOException("Cannot read image " + imagePath);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < widthBytes * 8; col++) {
                boolean dark = col < width && isDark(bitmap.getPixel(col, row));
                if (!dark) {
                    data[row * widthBytes + col / 8] |= (byte) (0x80 >> (col % 8));
                }
            }
        }
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write(("BITMAP " + x + "," + y + "," + widthBytes + "," + height + ",0,").getBytes(StandardCharsets.US_ASCII));
        command.write(data);
        command.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        outputStream.write(command.toByteArray());
        outputStream.flush();
    }

    private static boolean isDark(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) > 127 && luminance < 128;
    }

    public void printlabel(int quantity, int copies) throws IOException {
        sendcommand("PRINT " + quantity + "," + copies + "\r\n");
    }

    /**
     * Asks the printer for its status byte (ESC ! ?) and returns it as a number in text, "0" when
     * ready; "-1" when no answer comes within two seconds.
     */
    public String printer_completestatus() throws IOException {
        outputStream.write(STATUS_QUERY);
        outputStream.flush();
        long deadline = System.currentTimeMillis() + STATUS_TIMEOUT_MS;
        while (inputStream.available() == 0) {
            if (System.currentTimeMillis() > deadline) {
                return "-1";
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return "-1";
            }
        }
        return String.valueOf(inputStream.read());
    }
}

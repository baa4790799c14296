/*
 * Prints a two-page PDF, drawn here with PDFBox, on a Bluetooth printer faked through Robolectric
 * shadows in native graphics mode, then reads back the bytes the activity wrote to its socket.
 * Split at each BITMAP command, those bytes show the TSC setup block, each page's bitmap header
 * and single dot rows. Other tests cover a printer whose connect fails, the device picker shown
 * when no printer is saved, a printer that takes the Bixolon path checked through its log lines,
 * and a download that must finish before printing.
 */
package com.jalvono.axpert.printServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.R;
import com.jalvono.axpert.preference.AxpertHybridSharedPreference;
import com.jalvono.axpert.printServices.bluetoothDevices.PairedDevices;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomPrintActivityTest extends AppTest {

    /** Two 40 pt wide pages: 24 pt high with a black box top left, 32 pt high with one bottom right. */
    private String twoPagePdf() throws Exception {
        File file = new File(context.getCacheDir(), "labels.pdf");
        try (PDDocument document = new PDDocument()) {
            // Each triple is page height, box x and box y in points, with the PDF origin at bottom
            // left. {24,0,8} fills x 0 to 16 and y 8 to 24, the top left of its page; {32,24,0}
            // fills x 24 to 40 and y 0 to 16, the bottom right.
            for (float[] p : new float[][]{{24, 0, 8}, {32, 24, 0}}) {
                PDPage page = new PDPage(new PDRectangle(40, p[0]));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(p[1], p[2], 16, 16);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file.getPath();
    }

    private CustomPrintActivity print(String printer, boolean saved) throws Exception {
        // One bonded device with a fixed MAC; only the name changes between tests, which selects
        // the TSC or the Bixolon path.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(printer);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // When saved is false nothing is stored, and the activity shows its device picker instead
        // of printing.
        if (saved) {
            new AxpertHybridSharedPreference(context).saveBtPrinterMacAddress("00:11:22:33:44:55");
            new AxpertHybridSharedPreference(context).saveSelectedDevice(new PairedDevices(printer, "00:11:22:33:44:55"));
        }
        Intent intent = new Intent(context, CustomPrintActivity.class).putExtra(CustomPrintActivity.FILE_PATH, twoPagePdf());
        return Robolectric.buildActivity(CustomPrintActivity.class, intent).setup().get();
    }

    /** What the printer received, split at each BITMAP command. */
    private static String[] printed(CustomPrintActivity activity) throws Exception {
        InputStream sink = shadowOf(activity.bluetoothSocket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (sink.available() > 0) {
            bytes.write(sink.read());
        }
        // ISO-8859-1 turns each byte into one char of the same code, so the bitmap data survives
        // for row. Element 0 holds whatever was sent before the first BITMAP.
        return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).split("BITMAP ");
    }

    /** One row of a BITMAP's dots in hex (5 bytes a row), after its "x,y,width,height,mode," header. */
    private static String row(String bitmap, int row) {
        StringBuilder hex = new StringBuilder();
        // The first ",0," is the mode field of headers such as 5,5,5,24,0, so the data starts 3
        // chars later. Each row is 5 bytes (40 dots at one bit each), so row 2 starts 10 chars
        // further on.
        int start = bitmap.indexOf(",0,") + 3 + row * 5;
        for (char c : bitmap.substring(start, start + 5).toCharArray()) {
            hex.append(String.format("%02x", (int) c));
        }
        return hex.toString();
    }

    @Test
    public void printsEachPageOnceInOrderOnTheSavedTscPrinter() throws Exception {
        CustomPrintActivity activity = print("TSC Alpha", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdf_view).getVisibility());
        // Two zero bytes are queued on the socket's input stream for the activity to read.
        shadowOf(activity.bluetoothSocket).getInputStreamFeeder().write(new byte[]{0, 0});
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        String[] out = printed(activity);
        assertEquals(3, out.length);
        // Each page part must come after a TSC setup block ending in DIRECTION 0,0; (?s) lets .*
        // span line breaks.
        String setup = "(?s).*SIZE 75 mm, \\d+ mm\r\nGAP 0 mm, 0 mm\r\nSPEED 4\r\nDENSITY 15\r\nCLS\r\nDIRECTION 0,0\r\n";
        assertTrue(out[0].matches(setup) && out[1].matches(setup));
        // The header reads x 5, y 5, 5 bytes wide, 24 rows, mode 0, so there is one dot per PDF
        // point.
        assertTrue(out[1].startsWith("5,5,5,24,0,"));
        // A 0 bit is black here. Row 2 of page 1 is 0000ffffff, so dots 0 to 15 (the top-left box)
        // are black and dots 16 to 39 are white.
        assertEquals("0000ffffff", row(out[1], 2));
        // Page 1 ends with PRINT 1,1 and ESC !?, and the next SIZE follows, so page 2 comes after
        // it.
        assertTrue(out[1].contains("\r\nPRINT 1,1\r\n\u001b!?SIZE "));
        assertTrue(out[2].startsWith("5,5,5,32,0,"));
        // Row 29 of 32 lies in the bottom 16 rows. ffffff0000 leaves dots 0 to 23 white and makes
        // dots 24 to 39 black, which is the bottom-right box.
        assertEquals("ffffff0000", row(out[2], 29));
        // Nothing follows the second page, so no page was sent twice.
        assertTrue(out[2].endsWith("\r\nPRINT 1,1\r\n\u001b!?"));
        assertTrue(activity.isFinishing());
    }

    /** The socket of a printer that is switched off: connect fails and, as on a device, closes it. */
    @Implements(BluetoothSocket.class)
    public static class ShadowSwitchedOffSocket extends ShadowBluetoothSocket {
        /**
         * This flag is set on the first connect, so a second connect on the same socket fails the
         * test.
         */
        private boolean tried;

        @Implementation
        protected void connect() throws IOException {
            assertFalse("connect tried again on the closed socket", tried);
            tried = true;
            throw new IOException("read failed, socket might closed or timeout");
        }
    }

    @Test
    @Config(shadows = ShadowSwitchedOffSocket.class)
    public void switchedOffPrinterShowsTheConnectionHintAndPrintsNothing() throws Exception {
        CustomPrintActivity activity = print("TSC Alpha", true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Check bluetooth/printer connection.", ShadowToast.getTextOfLatestToast());
        // A single part means no BITMAP command reached the socket.
        assertEquals(1, printed(activity).length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickerChoiceIsSavedAndRetryPrintsWithItButNoAnswerKeepsTheScreen() throws Exception {
        CustomPrintActivity activity = print("TSC Alpha", false);
        // The main looper is idled before the picker's first row is looked up and clicked.
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView devices = picker.findViewById(R.id.bt_device_recycler);
        devices.getChildAt(0).performClick();
        assertEquals("00:11:22:33:44:55", new AxpertHybridSharedPreference(context).getBtMacAddress());
        assertEquals("TSC Alpha", new AxpertHybridSharedPreference(context).getSelectedPairedDevice().getDeviceName());

        // Retry prints both pages with the picked printer. No bytes are queued on the socket's
        // input this time, and the activity stays open.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.retry_print));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        String[] out = printed(activity);
        assertEquals(3, out.length);
        assertTrue(out[2].endsWith("\r\nPRINT 1,1\r\n\u001b!?"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bixolonPrinterPrintsEachPageOnceInOrder() throws Exception {
        CustomPrintActivity activity = print("SPP-L310 Label", true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The Bixolon path is checked only through its BixolonLabelPrinter log lines: one per
        // page, each with a bitmap the size of the page in points.
        assertEquals(2, ShadowLog.getLogsForTag("BixolonLabelPrinter").size());
        assertEquals("printed copies=1 sets=1 bitmap=40x24", ShadowLog.getLogsForTag("BixolonLabelPrinter").get(0).msg);
        assertEquals("printed copies=1 sets=1 bitmap=40x32", ShadowLog.getLogsForTag("BixolonLabelPrinter").get(1).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsAfterStoragePermissionThenPrintsTheFile() {
        Intent intent = new Intent(context, CustomPrintActivity.class).putExtra("download_url", "http://files.example.com/labels/inv42.pdf");
        CustomPrintActivity activity = Robolectric.buildActivity(CustomPrintActivity.class, intent).setup().get();
        // Given only download_url, the activity first asks for storage permission with request
        // code 111.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // A zero-filled result array means every permission is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(111, storage, new int[storage.length]);

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor download = dm.query(new DownloadManager.Query());
        download.moveToFirst();
        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://files.example.com/labels/inv42.pdf", shadowOf(request).getUri().toString());
        // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with its id
        // acts as the finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // The activity then starts itself again with FILE_PATH set to the download's destination
        // path.
        Intent next = nextStarted(activity);
        assertEquals(CustomPrintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shadowOf(request).getDestination().getPath(), next.getStringExtra(CustomPrintActivity.FILE_PATH));
        assertTrue(next.getStringExtra(CustomPrintActivity.FILE_PATH).endsWith("/Download/inv42.pdf"));
    }
}

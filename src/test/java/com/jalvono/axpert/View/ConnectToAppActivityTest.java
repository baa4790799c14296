/*
 * Covers the URL-details and QR-code paths of ConnectToAppActivity. fill builds a fresh activity,
 * selects the URL form, types URL, project name and caption, and clicks OK. The tests then read
 * the intent started toward the connection list, or check a message and that nothing started. A
 * stored connection is followed into ConnectionListActivity and deleted there. A ZXing-made QR
 * code is fed to the scanner view as camera frames.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.Model.ConnectionDetailsModel;
import com.jalvono.axpert.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConnectToAppActivityTest extends AppTest {

    private ConnectToAppActivity fill(String url, String name, String caption) {
        ConnectToAppActivity activity = Robolectric.buildActivity(ConnectToAppActivity.class).setup().get();
        // fill leaves the location switch as the form sets it, so only the three text fields vary
        // between calls.
        activity.findViewById(R.id.rdbt_url_dtl).performClick();
        ((EditText) activity.findViewById(R.id.edt_url)).setText(url);
        ((EditText) activity.findViewById(R.id.edt_schema_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edt_project_cap)).setText(caption);
        activity.findViewById(R.id.btn_ok_url_details).performClick();
        return activity;
    }

    @Test
    public void urlDetailsBecomeAStoredListedConnection() throws Exception {
        ConnectToAppActivity activity = Robolectric.buildActivity(ConnectToAppActivity.class).setup().get();
        activity.findViewById(R.id.rdbt_url_dtl).performClick();
        // isShown after the click shows that the radio button reveals the URL form.
        assertTrue(activity.findViewById(R.id.lyt_url_details).isShown());
        ((EditText) activity.findViewById(R.id.edt_url)).setText("http://erp.example.com/app");
        ((EditText) activity.findViewById(R.id.edt_schema_name)).setText("sales db");
        ((Switch) activity.findViewById(R.id.switch_location)).setChecked(true);
        activity.findViewById(R.id.btn_ok_url_details).performClick();

        Intent intent = nextStarted(activity);
        assertEquals("C_ACTIVITY", intent.getStringExtra("FROM_ACTIVITY"));
        ConnectionDetailsModel details = (ConnectionDetailsModel) intent.getSerializableExtra("CONNECTION_DETAILS");
        // The name typed as "sales db" is expected to come back as "salesdb". The caption was left
        // empty, so it is expected to fall back to the typed name with its space kept.
        assertEquals("salesdb", details.getProjectName());
        assertEquals("sales db", details.getProjectCaption());
        assertTrue(details.isLocationEnabled());
        assertTrue(activity.isFinishing());

        // The controller is kept so the same screen can be recreated after the delete.
        ActivityController<ConnectionListActivity> controller =
                Robolectric.buildActivity(ConnectionListActivity.class, intent).setup();
        ConnectionListActivity list = controller.get();
        assertTrue(shows(list, "sales db"));
        assertTrue(shows(list, "http://erp.example.com/app"));

        // deleted, it stays gone when the screen is recreated
        RecyclerView recycler = list.findViewById(R.id.rv_connection_list);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteButton).performClick();
        // Recreation rebuilds the list from stored data, so the missing caption shows the row was
        // removed from the database, not only from the adapter.
        assertFalse(shows(controller.recreate().get(), "sales db"));
    }

    @Test
    public void shortEmptyOrInvalidInputShowsAMessage() {
        ConnectToAppActivity activity = fill("http://", "", "");
        assertTrue(shows(activity, "Please enter server ip address and project name"));
        assertNull(nextStarted(activity));

        // A space and a double dot in the host give "Invalid url"; the screen stays open for
        // correction.
        activity = fill("http://exa mple..com", "sales", "");
        assertTrue(shows(activity, "Invalid url"));
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scannedQrCodeBecomesAConnection() throws Exception {
        ActivityController<ConnectToAppActivity> controller = Robolectric.buildActivity(ConnectToAppActivity.class).setup();
        ConnectToAppActivity activity = controller.get();
        String json = "{\"p_url\":\"http://erp.example.com\",\"pname\":\"stock\",\"spath\":\"scripts\",\"pcaption\":\"Stock\"}";
        // Encodes the JSON into a 300×300 matrix; each set module becomes a black pixel, and every
        // other pixel white.
        BitMatrix matrix = new QRCodeWriter().encode(json, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        CodeScannerView scanner = activity.findViewById(R.id.code_scannerview);
        // paused, the screen lets the camera go; resumed, it scans again
        controller.pause();
        scanner.onPreviewFrame(frame);
        assertNull(nextStarted(activity));
        controller.resume();
        // the camera decodes on its own thread: two decodes of the code open the list once
        Thread camera = new Thread(() -> {
            scanner.onPreviewFrame(frame);
            scanner.onPreviewFrame(frame);
        });
        camera.start();
        camera.join();

        Intent intent = nextStarted(activity);
        assertNull(nextStarted(activity));
        ConnectionDetailsModel details = (ConnectionDetailsModel) intent.getSerializableExtra("CONNECTION_DETAILS");
        assertEquals("http://erp.example.com", details.getWeb_URL());
        // spath is expected in scriptsURI, and pcaption "Stock" is expected on the opened list.
        assertEquals("scripts", details.getScriptsURI());
        assertTrue(shows(open(intent), "Stock"));
    }
}

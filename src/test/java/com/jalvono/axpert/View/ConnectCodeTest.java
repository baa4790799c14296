/*
 * Exercises the connect-code path of ConnectToAppActivity against a CloudService started for each
 * test. Its URL replaces Const.CLOUD_URL before the activity is built. submit types a client ID,
 * clicks OK and polls until the request settles. The tests then check the intents started toward
 * the connection list, the field error, a shown HTTP error, the progress dialog on an empty
 * result, and ErrorUtils reading an error body.
 */
package com.jalvono.axpert.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalvono.axpert.AppTest;
import com.jalvono.axpert.Model.ConnectionDetailsModel;
import com.jalvono.axpert.Network.APIError;
import com.jalvono.axpert.Network.ErrorUtils;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

import cloud.CloudService;
import com.sun.net.httpserver.HttpServer;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Job 4, against the cloud service's stand-in on this machine. */
public class ConnectCodeTest extends AppTest {
    private CloudService cloud;
    private ConnectToAppActivity activity;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudService.start(0);
        // Set before the activity is built and clicked, so the request goes to this test's
        // service.
        Const.CLOUD_URL = cloud.getUrl();
        activity = Robolectric.buildActivity(ConnectToAppActivity.class).setup().get();
        // Choosing this radio button is expected to reveal the client-ID field and the OK button
        // that submit uses.
        activity.findViewById(R.id.rdbt_connectcode).performClick();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private EditText submit(String clientId) throws InterruptedException {
        EditText code = activity.findViewById(R.id.edt_connectcode);
        code.setText(clientId);
        // Clears any earlier error; without this, the second submit in
        // emptyOrUnregisteredCodeIsRefused would stop polling at once on the first error.
        code.setError(null);
        activity.findViewById(R.id.btn_ok_connect_code).performClick();
        // Polls up to 100 times at 50 ms, about five seconds, until the activity finishes, the
        // field gets an error, or the 404 text shows. The sleep lets the reply arrive off the test
        // thread, and the idle runs what it posted to the main looper.
        for (int i = 0; i < 100 && !activity.isFinishing() && code.getError() == null
                && !shows(activity, "404 Not Found"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return code;
    }

    @Test
    public void registeredCodeAddsEachOfItsProjects() throws Exception {
        submit("DEMO01");
        assertTrue(activity.isFinishing());
        // the started activities come back last first
        Intent second = nextStarted(activity);
        // The first intent popped is the later start and carries the hrdemo project.
        assertEquals("hrdemo", ((ConnectionDetailsModel) second.getSerializableExtra("CONNECTION_DETAILS")).getProjectCaption());
        ConnectionDetailsModel first = (ConnectionDetailsModel) nextStarted(activity).getSerializableExtra("CONNECTION_DETAILS");
        assertEquals("http://127.0.0.1:8080/axpertweb", first.getWeb_URL());
        assertEquals("salesdemo", first.getProjectName());
        assertEquals("Sales Demo", first.getProjectCaption());
        // Opens that intent as the system would, and expects the new screen to show its caption.
        assertTrue(shows(open(second), "hrdemo"));
    }

    @Test
    public void emptyOrUnregisteredCodeIsRefused() throws Exception {
        // The same activity is reused for both submissions, each reading its own error.
        assertEquals("Please enter the ClientID", submit("").getError().toString());
        assertEquals("Entered ClientID is not registered", submit("NOPE").getError().toString());
        // null means neither refused code started any activity.
        assertNull(nextStarted(activity));
    }

    @Test
    public void failingRequestShowsItsError() throws Exception {
        // The service does not serve this path prefix; the test expects the text "404 Not Found"
        // on screen and no activity started.
        Const.CLOUD_URL = cloud.getUrl() + "missing/";
        submit("DEMO01");
        assertTrue(shows(activity, "404 Not Found"));
        assertNull(nextStarted(activity));
    }

    @Test
    public void replyWithNoResultsHidesTheProgress() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This server answers every path with 200 and an empty result array, which covers a reply
        // that lists no projects.
        server.createContext("/", exchange -> {
            byte[] reply = "{\"result\":[]}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        Const.CLOUD_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ((EditText) activity.findViewById(R.id.edt_connectcode)).setText("DEMO01");
        activity.findViewById(R.id.btn_ok_connect_code).performClick();
        // The latest dialog right after the click is taken to be the progress dialog; the loop
        // waits up to five seconds for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void errorBodyParsesToTheServiceError() {
        Const.BASE_URL = cloud.getUrl();
        // No network call happens here: Response.error builds a 500 response locally, and
        // parseError reads its JSON body.
        Response<?> response = Response.error(500, ResponseBody.create(MediaType.get("application/json"),
                "{\"msg\":\"Project not found\",\"status\":\"failed\"}"));
        APIError error = ErrorUtils.parseError(response);
        assertEquals("Project not found", error.getMsg());
        assertEquals("failed", error.getStatus());
    }
}

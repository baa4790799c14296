/*
 * Serves a short byte payload from a JDK HttpServer on a loopback port and runs DownloadFiles'
 * background step on the test thread with that URL. The test then expects the same bytes in
 * axpertFile.pdf under external storage.
 */
package com.jalvono.axpert.Network;

import static org.junit.Assert.assertArrayEquals;

import android.os.Environment;

import com.jalvono.axpert.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadFilesTest extends AppTest {

    @Test
    public void downloadsTheUrlToExternalStorage() throws Exception {
        byte[] pdf = "%PDF-1.4 label".getBytes();
        // Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/label.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
        });
        server.start();
        try {
            new DownloadFiles().doInBackground("http://127.0.0.1:" + server.getAddress().getPort() + "/label.pdf");
        } finally {
            // finally stops the server even when the download throws; stop(0) does not wait for
            // open exchanges.
            server.stop(0);
        }
        assertArrayEquals(pdf, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "axpertFile.pdf").toPath()));
    }
}

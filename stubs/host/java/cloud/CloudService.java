// Stand-in for the cloud service that answers getchoices (a server that cannot be had here): runs
// the request's SQL on a small in-memory database of registered clients loaded from clients.sql.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.h2.Driver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

public class CloudService {

    public static final String GETCHOICES_PATH = "/asbmenurest.dll/datasnap/rest/Tasbmenurest/getchoices";

    private final HttpServer server;
    private final Connection database;

    private CloudService(HttpServer server, Connection database) {
        this.server = server;
        this.database = database;
    }

    /**
     * Starts the service on 127.0.0.1 at the given port (0 = a free port).
     */
    public static CloudService start(int port) throws IOException, SQLException {
        // An unnamed in-memory database lives as long as this one connection. The driver is called
        // directly: DriverManager does not see it from Robolectric's class loader.
        Connection database = new Driver().connect("jdbc:h2:mem:", new Properties());
        try (Statement statement = database.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/cloud/clients.sql'");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final CloudService service = new CloudService(server, database);
        server.createContext(GETCHOICES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.handle(exchange);
            }
        });
        server.start();
        return service;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        try {
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String sql = null;
        try {
            JsonElement body = new JsonParser().parse(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonElement request = body.isJsonObject() ? body.getAsJsonObject().get("getchoices") : null;
            JsonElement sqlText = request != null && request.isJsonObject() ? request.getAsJsonObject().get("sql") : null;
            if (sqlText != null && sqlText.isJsonPrimitive())
                sql = sqlText.getAsString();
        } catch (JsonParseException | IllegalStateException e) {
            sql = null;
        }
        if (sql == null) {
            reply(exchange, 400, "{\"error\":\"expected {\\\"getchoices\\\":{...,\\\"sql\\\":\\\"...\\\"}}\"}");
            return;
        }
        JsonObject result = new JsonObject();
        try {
            result.add("result", query(sql));
        } catch (SQLException e) {
            JsonObject error = new JsonObject();
            error.addProperty("msg", e.getMessage());
            error.addProperty("status", "failed");
            result.add("error", error);
        }
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject answer = new JsonObject();
        answer.add("result", results);
        reply(exchange, 200, answer.toString());
    }

    /**
     * Only queries run (executeQuery refuses other statements); every value becomes a string.
     */
    private synchronized JsonObject query(String sql) throws SQLException {
        JsonArray rows = new JsonArray();
        try (Statement statement = database.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData columns = resultSet.getMetaData();
            while (resultSet.next()) {
                JsonObject row = new JsonObject();
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    String value = resultSet.getString(i);
                    row.addProperty(columns.getColumnLabel(i).toLowerCase(Locale.ROOT), value == null ? "" : value);
                }
                rows.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("row", rows);
        return result;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        CloudService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Cloud service stand-in at " + service.getUrl());
    }
}

/*
 * Replacement for the company's map service and the app's API server, which can't be had here: a
 * JDK HTTP server on 127.0.0.1 at a free port, started in-process by the tests.
 * GET  /autocomplete?address=&AppType=&bounds=  searches stubs/server/places.json (the text in the
 *      formatted address, bounds as the city) and answers status, results and predictions.
 * POST /api/FairmaticPeriod  checks the period report's fields and state, keeps what it accepted in
 *      {@link #accepted}, and answers NSTATUS 1, or 0 when it refuses the report.
 */
package ralleren.ncs.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves two JSON routes on a loopback port picked by the system until stop is called.
 * Autocomplete filters the places read once at construction, keeping those whose address contains
 * the query text (case-insensitive) and, when a city is given, whose locality matches it. The
 * period route form-decodes the body, needs a POST, a non-empty value for every listed field and a
 * known state, adds accepted reports to the shared list, and answers NSTATUS 1 or 0. Both routes
 * reply with status 200 through answer.
 */
public class StubServer {
    private static final String[] PERIOD_FIELDS = {"DeviceID", "AffiliateId", "VehicleNO", "DriverNo", "ServiceID", "FairmaticState", "EventTime"};
    private static final Set<String> STATES = Set.of("p01", "p02", "p03", "p0");

    /** The period reports accepted, in arrival order. */
    public final List<Map<String, String>> accepted = new CopyOnWriteArrayList<>();

    private final JSONArray places;
    private final HttpServer server;

    public StubServer() throws IOException, JSONException {
        places = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/places.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/autocomplete", exchange -> answer(exchange, () -> autocomplete(exchange)));
        server.createContext("/api/FairmaticPeriod", exchange -> answer(exchange, () -> period(exchange)));
        server.start();
    }

    /** This server's root, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject autocomplete(HttpExchange exchange) throws JSONException {
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String text = query.getOrDefault("address", "").toLowerCase();
        String city = query.getOrDefault("bounds", "");
        JSONArray results = new JSONArray();
        JSONArray predictions = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String address = place.getString("formatted_address");
            if (address.toLowerCase().contains(text) && (city.isEmpty() || city.equalsIgnoreCase(locality(place)))) {
                results.put(place);
                predictions.put(new JSONObject().put("description", address).put("place_id", place.getString("place_id")));
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS")
                .put("results", results).put("predictions", predictions);
    }

    private static String locality(JSONObject place) throws JSONException {
        JSONArray components = place.getJSONArray("address_components");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.getJSONObject(i);
            if (component.getJSONArray("types").toString().contains("\"locality\"")) {
                return component.getString("long_name");
            }
        }
        return "";
    }

    private JSONObject period(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> report = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean valid = "POST".equals(exchange.getRequestMethod()) && STATES.contains(report.get("FairmaticState"));
        for (String field : PERIOD_FIELDS) {
            valid &= report.get(field) != null && !report.get(field).isEmpty();
        }
        if (valid) {
            accepted.add(report);
        }
        return new JSONObject().put("NSTATUS", valid ? 1 : 0);
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private interface Reply {
        JSONObject get() throws IOException, JSONException;
    }

    private static void answer(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes;
        try {
            bytes = reply.get().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

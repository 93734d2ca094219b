// Stand-in for the fleet backend that app.data.ApiClient talks to: a small HTTP server on a loopback
// port serving only the calls ApiClient makes, each answer computed from the request and the data
// files in stubs/server/data (their top-level keys together). What the app adds or deletes is kept while
// it runs.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FleetServer {
    public static final String DATA_DIR = "stubs/server/data";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data = new JsonObject();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The calls served, by "METHOD path". */
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    interface Route {
        Object answer(Map<String, String> query, String body, JsonObject user) throws Failure;
    }

    public FleetServer(Path dataDir) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    gson.fromJson(reader, JsonObject.class).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
                }
            }
        }
        // Home: the dashboard figures and the vehicle list
        routes.put("GET api/dashboard", (query, body, user) -> dashboard());
        routes.put("GET api/vehicles", (query, body, user) -> data.getAsJsonArray("vehicles"));
    }

    /** Starts on the loopback address; port 0 takes a free one. Returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's data as it stands, for a look at what the app changed. */
    public synchronized JsonObject data() {
        return data;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        int status = 200;
        Object answer;
        try {
            if (path.equals("token")) {
                answer = token(parse(body));
            } else {
                JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst("Authorization"));
                if (user == null) throw new Failure(401, "unauthorized");
                answer = route(exchange.getRequestMethod(), path, query, body, user);
            }
        } catch (Failure failure) {
            status = failure.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", failure.getMessage());
            answer = error;
        }
        byte[] bytes = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject token(Map<String, String> form) throws Failure {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(form.get("username"))
                    && user.get("password").getAsString().equals(form.get("password"))) {
                String accessToken = "token-" + user.get("userId").getAsString() + "-" + sessions.size();
                sessions.put("bearer " + accessToken, user);
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", accessToken);
                answer.addProperty("token_type", "bearer");
                answer.addProperty("user_id", user.get("userId").getAsString());
                return answer;
            }
        }
        throw new Failure(400, "invalid_grant");
    }

    private Object route(String method, String path, Map<String, String> query, String body, JsonObject user)
            throws Failure {
        Route route = routes.get(method + " " + path);
        if (route == null) throw new Failure(404, "no such call: " + method + " " + path);
        return route.answer(query, body, user);
    }

    /**
     * The dashboard figures counted from the vehicles: online and offline, offline for over a day
     * (by the last record), the alarms held, and the accounts whose expiry date falls in the next 30
     * days. The last vehicle stays empty.
     */
    private JsonObject dashboard() {
        LocalDateTime now = LocalDateTime.now();
        int total = 0, online = 0, longOffline = 0, expiring = 0;
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            JsonObject last = element.getAsJsonObject().getAsJsonObject("LastLocation");
            total++;
            if (last.get("IsOnline").getAsBoolean()) online++;
            else if (LocalDateTime.parse(last.get("RecordDateTime").getAsString()).isBefore(now.minusDays(1))) longOffline++;
        }
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            LocalDate expiry = LocalDate.parse(element.getAsJsonObject().get("ExpiryDate").getAsString());
            if (!expiry.isBefore(now.toLocalDate()) && !expiry.isAfter(now.toLocalDate().plusDays(30))) expiring++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("TotalVehiclesNumber", total);
        answer.addProperty("TotalOnlineNumber", online);
        answer.addProperty("TotalOfflineNumber", total - online);
        answer.addProperty("TotalVehiclesOnlinePercentage", total == 0 ? 0 : (double) online / total);
        answer.addProperty("TotalAlarmsCount", data.has("alarms") ? data.getAsJsonArray("alarms").size() : 0);
        answer.addProperty("TotalLongtimeOffline", longOffline);
        answer.addProperty("TotleExpiringUsers", expiring);
        return answer;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int at = pair.indexOf('=');
            String key = at < 0 ? pair : pair.substring(0, at);
            String value = at < 0 ? "" : pair.substring(at + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String url = new FleetServer(Paths.get(DATA_DIR)).start(port);
        System.out.println("Fleet server stand-in at " + url);
    }
}

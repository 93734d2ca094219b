// Stand-in for the fleet backend that app.data.ApiClient talks to: a small HTTP server on a loopback
// port serving only the calls ApiClient makes, each answer computed from the request and the data
// files in stubs/server/data (their top-level keys together). What the app adds or deletes is kept while
// it runs.
package server;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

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
        try (Stream<Path> files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    gson.fromJson(reader, JsonObject.class).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
                }
            }
        }
        // Home: the dashboard figures and the vehicle list
        routes.put("GET api/dashboard", (query, body, user) -> dashboard());
        routes.put("GET api/vehicles", (query, body, user) -> data.getAsJsonArray("vehicles"));

        // Landmarks and geofences
        routes.put("GET landmarks", (query, body, user) -> withId(data.getAsJsonArray("landmarks"), query.get("id")));
        routes.put("POST landmarks", (query, body, user) -> addLandmark(parse(body)));
        routes.put("DELETE landmarks", (query, body, user) -> remove(data.getAsJsonArray("landmarks"), query.get("id")));
        routes.put("GET geofences", (query, body, user) -> page(data.getAsJsonArray("geofences"), query.get("page"), 10));
        routes.put("GET geofences/all", (query, body, user) -> ofVehicles(data.getAsJsonArray("geofences"), query.get("vehicles")));
        routes.put("DELETE geofences", (query, body, user) -> remove(data.getAsJsonArray("geofences"), query.get("id")));
        // Vehicle history and alarms
        routes.put("GET records", (query, body, user) -> records(query));
        routes.put("GET alarms", (query, body, user) -> alarms(query));
        // Reports: report types, user groups, the vehicles the wizards list, the scheduled and single reports
        routes.put("GET reports/types", (query, body, user) -> data.get("reportTypes"));
        routes.put("GET users/groups", (query, body, user) -> data.get("userGroups"));
        routes.put("GET vehicles/all", (query, body, user) -> namedVehicles());
        routes.put("POST reports", (query, body, user) -> addReport(gson.fromJson(body, JsonObject.class), user));
        routes.put("POST reports/single", (query, body, user) -> addSingleReport(gson.fromJson(body, JsonObject.class), user));
        // Map: the vehicle tree and the vehicles of one of its nodes
        routes.put("GET vehicles/tree", (query, body, user) -> vehicleTree(user, query.get("status")));
        routes.put("GET vehicles/group", (query, body, user) -> nodeVehicles(query.get("id")));
    }

    /** The vehicle's records from one time to another ("y/M/d HH:mm", both included), newest first. */
    private JsonArray records(Map<String, String> query) throws Failure {
        LocalDateTime from = time(query.get("from")), to = time(query.get("to"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            LocalDateTime at = LocalDateTime.parse(record.get("RecordDateTime").getAsString());
            if (record.get("VehicleID").getAsString().equals(query.get("vehicleId")) && !at.isBefore(from) && !at.isAfter(to))
                found.add(record);
        }
        return newestFirst(found, "RecordDateTime", 0, found.size());
    }

    private static LocalDateTime time(String text) throws Failure {
        try {
            return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("u/M/d HH:mm"));
        } catch (RuntimeException e) {
            throw new Failure(400, "bad time: " + text);
        }
    }

    /** Page N (from 0) of ten alarms, newest first. */
    private JsonArray alarms(Map<String, String> query) throws Failure {
        int page;
        try {
            page = Integer.parseInt(query.get("page"));
        } catch (NumberFormatException e) {
            throw new Failure(400, "bad page: " + query.get("page"));
        }
        List<JsonElement> all = new ArrayList<>();
        data.getAsJsonArray("alarms").forEach(all::add);
        return newestFirst(all, "Datetime", page * 10, 10);
    }

    private static JsonArray newestFirst(List<JsonElement> items, String timeKey, int skip, int count) {
        items.sort(Comparator.comparing((JsonElement item) -> item.getAsJsonObject().get(timeKey).getAsString()).reversed());
        JsonArray answer = new JsonArray();
        items.stream().skip(skip).limit(count).forEach(answer::add);
        return answer;
    }

    /** A root node ("G_0", the user's name) over one node per group ("G_n", n from 1), each over its vehicles ("V_id") of the status asked. */
    private JsonObject vehicleTree(JsonObject user, String status) {
        JsonArray groups = new JsonArray();
        JsonArray all = data.getAsJsonArray("groups");
        for (int g = 0; g < all.size(); g++) {
            String name = all.get(g).getAsJsonObject().get("Name").getAsString();
            JsonArray vehicles = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("vehicles")) {
                JsonObject vehicle = element.getAsJsonObject();
                if (vehicle.get("GroupName").getAsString().equals(name) && hasStatus(vehicle, status))
                    vehicles.add(treeNode("V_" + vehicle.get("VehicleID").getAsString(), vehicle.get("Label").getAsString(),
                            vehicle.getAsJsonObject("LastLocation").get("VehicleStatus").getAsString(), null));
            }
            groups.add(treeNode("G_" + (g + 1), name, "", vehicles));
        }
        return treeNode("G_0", user.get("name").getAsString(), "", groups);
    }

    /** Status codes: "5" offline, others ("0" stopped, "1" running, "2" idle, "100", "101") an online vehicle's status; any other key all. */
    private static boolean hasStatus(JsonObject vehicle, String status) {
        JsonObject last = vehicle.getAsJsonObject("LastLocation");
        if ("5".equals(status)) return !last.get("IsOnline").getAsBoolean();
        if (status == null || !status.matches("0|1|2|100|101")) return true;
        return last.get("IsOnline").getAsBoolean() && last.get("VehicleStatus").getAsString().equals(status);
    }

    private static JsonObject treeNode(String id, String name, String status, JsonArray childs) {
        JsonObject node = new JsonObject();
        node.addProperty("ID", id);
        node.addProperty("Name", name);
        node.addProperty("VehicleStatus", status);
        node.add("Childs", childs);
        return node;
    }

    /** The vehicles under a tree node, in tree order, each its last location (whole kilometres) with the vehicle's own fields. */
    private JsonArray nodeVehicles(String id) throws Failure {
        if (id == null || !id.matches("[GV]_\\d+")) throw new Failure(400, "bad node: " + id);
        int number = Integer.parseInt(id.substring(2));
        JsonArray groups = data.getAsJsonArray("groups");
        String group = id.startsWith("G_") && number > 0 && number <= groups.size()
                ? groups.get(number - 1).getAsJsonObject().get("Name").getAsString() : null;
        JsonArray answer = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            JsonObject vehicle = element.getAsJsonObject();
            boolean under = id.equals("G_0") || vehicle.get("GroupName").getAsString().equals(group)
                    || id.startsWith("V_") && vehicle.get("VehicleID").getAsInt() == number;
            if (!under) continue;
            JsonObject item = vehicle.getAsJsonObject("LastLocation").deepCopy();
            for (String key : new String[]{"PlateNumber", "SerialNumber", "GroupName"}) item.add(key, vehicle.get(key));
            item.add("VehicleDisplayName", vehicle.get("Label"));
            item.add("Serial", vehicle.get("SerialNumber"));
            item.addProperty("TotalMileage", Math.round(item.get("TotalMileage").getAsDouble()));
            answer.add(item);
        }
        return answer;
    }

    /** Driving speed the directions stand-in times its routes at. */
    static final double DRIVING_SPEED_KMH = 40;

    /**
     * Stands in for a directions service (it needs no login): a route from origin to destination ("lat,lng")
     * that drives along the meridian to the destination's latitude and then along that parallel; its
     * length in metres, its time in seconds at DRIVING_SPEED_KMH and the encoded line.
     */
    private JsonObject directions(Map<String, String> query) throws Failure {
        LatLng from = point(query.get("origin")), to = point(query.get("destination"));
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        answer.add("routes", routes);
        if (from.equals(to)) {
            answer.addProperty("status", "ZERO_RESULTS");
            return answer;
        }
        List<LatLng> line = List.of(from, new LatLng(to.latitude, from.longitude), to);
        long metres = Math.round(SphericalUtil.computeLength(line));
        long seconds = Math.round(metres / (DRIVING_SPEED_KMH / 3.6));
        JsonObject leg = new JsonObject();
        // Each measure holds only a value, and a leg nothing more; the Directions service adds a
        // readable text to each and gives legs their steps and end locations.
        leg.add("distance", measure(metres));
        leg.add("duration", measure(seconds));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", PolyUtil.encode(line));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        routes.add(route);
        answer.addProperty("status", "OK");
        return answer;
    }

    private static LatLng point(String text) throws Failure {
        try {
            String[] parts = text.split(",");
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (RuntimeException e) {
            throw new Failure(400, "bad point: " + text);
        }
    }

    private static JsonObject measure(long value) {
        JsonObject measure = new JsonObject();
        measure.addProperty("value", value);
        return measure;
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
            } else if (path.equals("maps/api/directions/json")) {
                // Any key parameter goes unchecked; the public Directions service answers
                // REQUEST_DENIED without a valid API key.
                answer = directions(query);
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
     * days. The last vehicle is the data's lastVehicle, when there is one.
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
        if (data.has("lastVehicle")) answer.add("LastVehicleLocation", data.get("lastVehicle"));
        return answer;
    }

    // ---- landmarks and geofences ----

    /** All items for "-1", else the one with that ID. */
    private static JsonArray withId(JsonArray items, String id) {
        if ("-1".equals(id)) return items;
        JsonArray found = new JsonArray();
        for (JsonElement item : items)
            if (item.getAsJsonObject().get("ID").getAsString().equals(id)) found.add(item);
        return found;
    }

    private static String remove(JsonArray items, String id) throws Failure {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getAsJsonObject().get("ID").getAsString().equals(id)) {
                items.remove(i);
                return "true";
            }
        throw new Failure(404, "no item " + id);
    }

    /** Page n (from 0) of the given size; empty past the end. */
    private static JsonArray page(JsonArray items, String page, int size) throws Failure {
        int from;
        try {
            from = Integer.parseInt(page) * size;
        } catch (NumberFormatException e) {
            throw new Failure(400, "bad page " + page);
        }
        JsonArray answer = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) answer.add(items.get(i));
        return answer;
    }

    /** The geofences that hold any of the comma-separated vehicle ids; all for "-1". */
    private static JsonArray ofVehicles(JsonArray geofences, String vehicleIds) {
        if ("-1".equals(vehicleIds)) return geofences;
        List<String> wanted = Arrays.asList(vehicleIds.split(","));
        JsonArray answer = new JsonArray();
        for (JsonElement geofence : geofences)
            for (JsonElement vehicle : geofence.getAsJsonObject().getAsJsonArray("VehicleIDs"))
                if (wanted.contains(vehicle.getAsString())) {
                    answer.add(geofence);
                    break;
                }
        return answer;
    }

    private String addLandmark(Map<String, String> form) throws Failure {
        String name = form.getOrDefault("POIName", "").trim();
        if (name.isEmpty()) throw new Failure(400, "POIName is required");
        JsonArray landmarks = data.getAsJsonArray("landmarks");
        int id = 0;
        for (JsonElement landmark : landmarks) id = Math.max(id, landmark.getAsJsonObject().get("ID").getAsInt());
        JsonObject landmark = new JsonObject();
        landmark.addProperty("ID", id + 1);
        landmark.addProperty("Icon", form.get("Icon"));
        try {
            landmark.addProperty("Latitude", Double.parseDouble(form.get("Latitude")));
            landmark.addProperty("Longitude", Double.parseDouble(form.get("Longitude")));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Failure(400, "bad position");
        }
        landmark.addProperty("POIName", name);
        landmarks.add(landmark);
        return "true";
    }

    /** The vehicles, each also under the ID and Name the report wizard reads (its id and label). */
    private JsonArray namedVehicles() {
        JsonArray answer = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            JsonObject vehicle = element.getAsJsonObject().deepCopy();
            vehicle.add("ID", vehicle.get("VehicleID"));
            vehicle.add("Name", vehicle.get("Label"));
            answer.add(vehicle);
        }
        return answer;
    }

    private static final List<String> FREQUENCIES = List.of("daily", "weekly", "monthly", "quarterly", "halfyear", "yearly");

    /** Keeps a scheduled report when its reports, frequency, schedule, vehicles and user groups are known. */
    private String addReport(JsonObject report, JsonObject user) throws Failure {
        checkReports(report);
        int index = Integer.parseInt(text(report, "FrequencyIndex", "frequency"));
        if (index < 0 || index >= FREQUENCIES.size() || !FREQUENCIES.get(index).equals(report.get("Frequency").getAsString()))
            throw new Failure(400, "unknown frequency");
        text(report, "StartDate", "start date");
        text(report, "FrequencyComponents", "frequency components");
        find(text(report, "VehicleIDs", "vehicle"), "vehicles", "VehicleID", "vehicle");
        find(text(report, "UserGroupIDs", "user group"), "userGroups", "ID", "user group");
        report.addProperty("UserID", user.get("userId").getAsString());
        data.getAsJsonArray("reports").add(report);
        return "true";
    }

    /** Keeps a single report when its reports and vehicles are known and it runs from a date to a later one. */
    private String addSingleReport(JsonObject report, JsonObject user) throws Failure {
        checkReports(report);
        if (text(report, "From", "from date").compareTo(text(report, "To", "to date")) > 0) throw new Failure(400, "from after to");
        find(text(report, "VehicleIDs", "vehicle"), "vehicles", "VehicleID", "vehicle");
        report.addProperty("UserID", user.get("userId").getAsString());
        data.getAsJsonArray("singleReports").add(report);
        return "true";
    }

    /** The report ids must be known and the names sent must be theirs, in the same order. */
    private void checkReports(JsonObject report) throws Failure {
        List<String> names = new ArrayList<>();
        for (JsonObject type : find(text(report, "ReportIDs", "report"), "reportTypes", "ID", "report"))
            names.add(type.get("Name").getAsString());
        if (!String.join(",", names).equals(report.get("Reports").getAsString())) throw new Failure(400, "report names do not match");
    }

    /** A field that must not be empty. */
    private static String text(JsonObject object, String key, String what) throws Failure {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) throw new Failure(400, "no " + what);
        return value.getAsString();
    }

    /** The entries of a data list whose key is each of the comma-joined ids, in their order. */
    private List<JsonObject> find(String ids, String list, String key, String what) throws Failure {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject match = null;
            for (JsonElement element : data.getAsJsonArray(list))
                if (element.getAsJsonObject().get(key).getAsString().equals(id)) match = element.getAsJsonObject();
            if (match == null) throw new Failure(400, "unknown " + what + ": " + id);
            found.add(match);
        }
        return found;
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

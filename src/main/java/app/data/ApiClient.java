package app.data;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.models.DashboardModel;
import com.models.Geofence;
import com.models.LoginResponse;
import com.models.Poi;
import com.models.Notification;
import com.models.VehicleStatusRecord;
import com.models.VehicleGroup;
import com.models.ReportType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fleet backend's calls. Each runs on a worker thread and answers on the main thread: a
 * ResponseCallback gets the body parsed into its model, a StringResponseCallback gets the text.
 */
public class ApiClient {
    /** The server's address: this machine unless the fleet.server property names another. */
    public static String baseUrl = System.getProperty("fleet.server", "http://127.0.0.1:8080/");

    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private static final Gson gson = new Gson();

    private interface Answer {
        void onAnswer(int code, String body);
    }

    public static void login(String username, String password, ResponseCallback callback) {
        String form = "grant_type=password&username=" + encode(username) + "&password=" + encode(password);
        send("POST", "token", form, "application/x-www-form-urlencoded", LoginResponse.class, callback);
    }

    // Home: the dashboard figures and the vehicle list
    public static void getDashboard(ResponseCallback callback) {
        send("GET", "api/dashboard", null, null, DashboardModel.class, callback);
    }

    public static void fetchVehicles(StringResponseCallback callback) {
        send("GET", "api/vehicles", null, null, callback);
    }

    // Landmarks and geofences

    /** Landmarks: "-1" asks for all of them, another id for that one. */
    public static void fetchLandmarks(String id, ResponseCallback callback) {
        send("GET", "landmarks?id=" + encode(id), null, null, Poi[].class, callback);
    }

    public static void deleteLandmark(String id, StringResponseCallback callback) {
        send("DELETE", "landmarks?id=" + encode(id), null, null, callback);
    }

    /** The geofences of the vehicles named by comma-separated ids; "-1" for every vehicle. */
    public static void fetchGeoFences(String vehicleIds, ResponseCallback callback) {
        send("GET", "geofences/all?vehicles=" + encode(vehicleIds), null, null, Geofence[].class, callback);
    }

    /** One page of the geofences, counting from page 0; past the last page it is empty. */
    public static void getGeofences(String page, ResponseCallback callback) {
        send("GET", "geofences?page=" + encode(page), null, null, Geofence[].class, callback);
    }

    public static void deleteGeofence(String id, StringResponseCallback callback) {
        send("DELETE", "geofences?id=" + encode(id), null, null, callback);
    }

    // Vehicle history and alarms

    /** The vehicle's records between two times ("y/M/d%20HH:mm"), newest first. */
    public static void getHistoricalRoute(String vehicleId, String from, String to, ResponseCallback callback) {
        send("GET", "records?vehicleId=" + encode(vehicleId) + "&from=" + from + "&to=" + to, null, null,
                VehicleStatusRecord[].class, callback);
    }

    /** One page of the alarm notifications, counting from page 0; past the last an empty one. */
    public static void getAlarmNotifications(String page, ResponseCallback callback) {
        send("GET", "alarms?page=" + encode(page), null, null, Notification[].class, callback);
    }

    // Reports: report types, user groups, the vehicles (also read by the live status), the scheduled and single reports
    public static void getReports(ResponseCallback callback) {
        send("GET", "reports/types", null, null, ReportType[].class, callback);
    }

    public static void fetchUsers(ResponseCallback callback) {
        send("GET", "users/groups", null, null, VehicleGroup[].class, callback);
    }

    public static void getVehicles(StringResponseCallback callback) {
        send("GET", "vehicles/all", null, null, callback);
    }

    /** The vehicles under a tree node: the same call as the map's fetchGroupVehicles. */
    public static void getVehicles(String nodeId, StringResponseCallback callback) {
        fetchGroupVehicles(nodeId, callback);
    }

    /** The vehicle tree holding only the vehicles of a status code ("5" offline, "1" running...); another key for all. */
    public static void getTree(String status, StringResponseCallback callback) {
        send("GET", "vehicles/tree?status=" + encode(status), null, null, callback);
    }

    public static void createReport(String type, String frequencyIndex, String startDate, String vehicleIds,
                                    String userGroupIds, String reportIds, String reports, String users,
                                    String frequency, String components, StringResponseCallback callback) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("Type", type);
        report.put("FrequencyIndex", frequencyIndex);
        report.put("StartDate", startDate);
        report.put("VehicleIDs", vehicleIds);
        report.put("UserGroupIDs", userGroupIds);
        report.put("ReportIDs", reportIds);
        report.put("Reports", reports);
        report.put("Users", users);
        report.put("Frequency", frequency);
        report.put("FrequencyComponents", components);
        send("POST", "reports", gson.toJson(report), "application/json", callback);
    }

    public static void createSingleReport(String from, String to, String vehicleIds, String reportIds, String reports,
                                          StringResponseCallback callback) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("From", from);
        report.put("To", to);
        report.put("VehicleIDs", vehicleIds);
        report.put("ReportIDs", reportIds);
        report.put("Reports", reports);
        send("POST", "reports/single", gson.toJson(report), "application/json", callback);
    }

    // Map: the vehicle tree and the vehicles of one of its nodes

    /** The user's groups and vehicles as one tree: ID ("G_n" or "V_id"), Name, VehicleStatus, Childs. */
    public static void fetchVehicleTree(StringResponseCallback callback) {
        send("GET", "vehicles/tree", null, null, callback);
    }

    /** The vehicles under a tree node ("G_0" all, "G_n" a group, "V_id" one), each with its last location. */
    public static void fetchGroupVehicles(String nodeId, StringResponseCallback callback) {
        send("GET", "vehicles/group?id=" + encode(nodeId), null, null, callback);
    }

    private static void send(String method, String path, String body, String contentType, final Type type,
                             final ResponseCallback callback) {
        send(method, path, body, contentType, new Answer() {
            @Override
            public void onAnswer(int code, String text) {
                if (code < 200 || code >= 300) {
                    callback.onFailure(code, text);
                    return;
                }
                Object parsed;
                try {
                    parsed = gson.fromJson(text, type);
                } catch (RuntimeException e) {
                    callback.onFailure(code, e.getMessage());
                    return;
                }
                callback.onSuccess(code, parsed);
            }
        });
    }

    static void send(String method, String path, String body, String contentType, final StringResponseCallback callback) {
        send(method, path, body, contentType, new Answer() {
            @Override
            public void onAnswer(int code, String text) {
                if (code >= 200 && code < 300) callback.onSuccess(code, text);
                else callback.onFailure(code, text);
            }
        });
    }

    private static void send(final String method, final String path, final String body, final String contentType,
                             final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    String token = PreferenceStore.getInstance() == null ? "" : PreferenceStore.getInstance().getString("access_token");
                    if (!token.isEmpty())
                        connection.setRequestProperty("Authorization",
                                PreferenceStore.getInstance().getString("token_type") + " " + token);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    code = 0;
                    text = e.getMessage();
                }
                final int finalCode = code;
                final String finalText = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(finalCode, finalText);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * fetchRoute builds the request address on the calling thread and runs the request and the JSON
 * reading on a shared worker pool. It then posts the four result strings to the main looper, where
 * deliver draws the line and calls the listener, so map calls stay on the main thread. cancel and
 * deliver share the cancelled flag and the polyline field.
 */
package com.utilities;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.data.ApiClient;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks a directions service for the driving route between two points and draws its overview line
 * on the map given. The listener hears, on the main thread, the status ("OK", or "error" when there
 * is no route), the distance in metres, the duration in seconds and the encoded line. The service's
 * address is the directions.server system property, the fleet server's address when unset.
 */
public class RouteFetcher {

    public interface ResultListener {
        void onResult(String status, String distance, String duration, String polyline);
    }

    /**
     * Static, so one cached pool serves every instance and reuses idle threads for later fetches.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ResultListener listener;
    private Polyline polyline;
    private boolean cancelled;

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void fetchRoute(final GoogleMap map, Context context, LatLng from, LatLng to, boolean alternatives, String language) {
        // Locale.US keeps a decimal point in the coordinates, e.g. 24.713600 rather than 24,713600
        // under locales that write a comma; %f gives six decimals.
        final String url = System.getProperty("directions.server", ApiClient.baseUrl) + String.format(Locale.US,
                "maps/api/directions/json?origin=%f,%f&destination=%f,%f&mode=driving&alternatives=%b&language=%s",
                from.latitude, from.longitude, to.latitude, to.longitude, alternatives, language);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // status stays "error" unless every field is read; a field read before a failure
                // keeps its value.
                String status = "error", distance = null, duration = null, points = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    JsonObject answer = JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject();
                    if ("OK".equals(answer.get("status").getAsString())) {
                        // Only the first route and its first leg are read, even when alternatives
                        // were asked for.
                        JsonObject route = answer.getAsJsonArray("routes").get(0).getAsJsonObject();
                        JsonObject leg = route.getAsJsonArray("legs").get(0).getAsJsonObject();
                        distance = leg.getAsJsonObject("distance").get("value").getAsString();
                        duration = leg.getAsJsonObject("duration").get("value").getAsString();
                        points = route.getAsJsonObject("overview_polyline").get("points").getAsString();
                        status = "OK";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An array, because the posted runnable can only capture effectively final values.
                final String[] result = {status, distance, duration, points};
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(map, result);
                    }
                });
            }
        });
    }

    private void deliver(GoogleMap map, String[] result) {
        // A cancel that comes before this post runs drops the answer: nothing is drawn and the
        // listener is not called.
        if (cancelled) return;
        // points is set only on the OK path, so an error draws nothing; the decoded line is drawn
        // 10 px wide in blue.
        if (result[3] != null) {
            polyline = map.addPolyline(new PolylineOptions().addAll(PolyUtil.decode(result[3])).width(10f).color(Color.BLUE));
        }
        if (listener != null) listener.onResult(result[0], result[1], result[2], result[3]);
    }

    /** Drops an answer still to come and removes the line drawn. */
    public void cancel() {
        cancelled = true;
        if (polyline != null) polyline.remove();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        // The whole body is read before the stream closes, then decoded as UTF-8.
        return out.toString("UTF-8");
    }
}

/*
 * Draws geofences as circles on a Google map and opens the geofence list screen. toggle can run
 * loadGeoFences, which fills the static geoFences list from the SessionStore cache or from
 * ApiClient.fetchGeoFences. redrawCircles then removes earlier circles through reload and adds one
 * circle for each fence whose center parses. Both lists are static, so every instance shares them,
 * and reload or setEnabled acts on circles that any instance drew.
 */
package app.data.map;

import android.app.Activity;
import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.welnonex.MainActivity;
import com.zalnevan.GeoFenceListFragment;
import com.zalnevan.MapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.models.Geofence;
import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.MapDefaults;
import com.utilities.circles.CircleManager;
import com.utilities.circles.GeoUtils;
import com.utilities.circles.Radius;
import com.views.LoadingDialog;

import app.data.ApiClient;
import app.data.ResponseCallback;
import app.data.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GeoFenceOverlay
{
    /**
     * toggle casts this to MainActivity, so it must be one whenever the list screen is opened.
     */
    private Activity                   activity;
    private ArrayList<ListOfVehiclesModel> vehicles;
    /**
     * Stays null until setListener runs.
     */
    private Fragment                   fragment;
    private CircleManager              locateOverlay;
    private GoogleMap                  map;
    private LatLng                     center;
    private static ArrayList<Geofence> geoFences = new ArrayList<>();
    /**
     * Holds every circle added by addCircle, including those from showGeofence; only reload
     * empties it.
     */
    private static  ArrayList<Circle> circles = new ArrayList<>();

    public GeoFenceOverlay(Activity activity, GoogleMap map, LatLng center, ArrayList<ListOfVehiclesModel> vehicles)
    {
        this.activity = activity;
        this.map = map;
        this.center = center;
        this.vehicles = vehicles;
    }

    /**
     * Animates rather than jumps; the zoom level comes from GeoUtils.zoomForRadius for the radius
     * the circle uses.
     */
    private void moveCamera(LatLng latlng, int radius)
    {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, GeoUtils.zoomForRadius(radius)));
    }

    private void addCircle(LatLng latLng, int radius)
    {
        CircleOptions c = new CircleOptions();
        c.center(latLng);
        c.radius(radius);
        c.strokeColor(Color.WHITE);
        c.strokeWidth(4f);
        // randomStrokeIndex returns 1 to 8, so palette entry 0 is never used and the palette needs
        // at least nine entries; two fences can get the same fill.
        c.fillColor(MapDefaults.Palette.strokes[randomStrokeIndex()]);
        Circle circle = map.addCircle(c);
        circles.add(circle);
    }

    private void redrawCircles()
    {
        // Removes the circles drawn before, so a second load or a fence shown before loading
        // leaves no circle that reload and setEnabled cannot reach.
        reload();

        if (AppUtils2.isNotEmpty(geoFences))
            for (Geofence geofence : geoFences)
            {
                // A fence whose center GeoUtils.parseLatLng returns null for is skipped and gets
                // no circle.
                LatLng location = GeoUtils.parseLatLng(geofence.getGeofenceCenterPoint());

                if (location != null)
                    addCircle(location, geofence.getGeofenceRadius());
            }
    }

    private void loadGeoFences()
    {
        try
        {
            if (geoFences == null)
                geoFences = new ArrayList<>();
            else
                geoFences.clear();

            // Cached geofences are drawn at once and the cache is refreshed in the background;
            // without a cache the circles are drawn when the request returns.
            ResponseCallback callback;
            if (SessionStore.getInstance().getGeoFences() == null)
            {
                // The dialog is shown only when nothing is cached, and both callbacks below
                // dismiss it.
                LoadingDialog.show(activity);
                callback = new ResponseCallback()
                {
                    @Override
                    public void onFailure(int code, String message)
                    {
                        // The fence list stays empty and nothing is redrawn, so circles from an
                        // earlier load remain on the map.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int code, Object object)
                    {
                        LoadingDialog.dismiss();
                        // The raw response is cached so the next load can draw at once. The cast
                        // below expects a Geofence[] and runs inside the callback, outside this
                        // method's try block.
                        SessionStore.getInstance().setGeoFences(object);
                        Geofence[] fences = (Geofence[]) object;
                        // another load may have filled the shared list meanwhile
                        geoFences.clear();
                        Collections.addAll(geoFences, fences);
                        redrawCircles();
                    }
                };
            }
            else
            {
                Geofence[] fences = (Geofence[]) SessionStore.getInstance().getGeoFences();
                Collections.addAll(geoFences, fences);
                redrawCircles();
                // This background refresh only replaces the cache, so new data is drawn on the
                // next load rather than now; a failure keeps the old cache.
                callback = new ResponseCallback()
                {
                    @Override
                    public void onFailure(int code, String message)
                    {

                    }

                    @Override
                    public void onSuccess(int code, Object object)
                    {
                        SessionStore.getInstance().setGeoFences(object);
                    }
                };
            }

            // The request is sent in both branches, so a load that drew from the cache still
            // refreshes it.
            ApiClient.fetchGeoFences("-1", callback);
        }
        catch (Exception ex)
        {
            // Errors raised here, such as a cached value of another type failing the cast, are
            // printed and otherwise ignored.
            ex.printStackTrace();
        }
    }

    private int randomStrokeIndex()
    {
        Random random = new Random();
        // Gives 1 to 8 inclusive: nextInt(8) returns 0 to 7, so a 0 becomes index 1 and a 7
        // becomes index 8.
        return random.nextInt(8) + 1;
    }

    /**
     * The circle goes into the tracked list, so reload also covers fences added here.
     */
    public void showGeofence(LatLng latLng, int radius)
    {
        addCircle(latLng, radius);
        moveCamera(latLng, radius);
    }

    /**
     * Removes each tracked circle from the map and empties the list. The fence list is kept, but
     * drawing again still needs a load through toggle.
     */
    public void reload()
    {
        if (AppUtils2.isNotEmpty(circles))
        {
            for (Circle circle : circles)
            {
                circle.remove();
            }

            circles.clear();
        }
    }

    public void startLocating(CircleManager.CircleListener listener)
    {
        // The fill is HSV hue 200 at full saturation and value with alpha 70 of 255, about 27
        // percent opaque. The starting radius is 100 meters.
        locateOverlay = new CircleManager(map, true, center, 2, -1,
                Color.HSVToColor(70, new float[]{200, 1, 1}), R.drawable.locate_marker_end, R.drawable.ic_drag_32px,
                0.5f, 0.5f, 0.5f, 0.5f, new Radius(100, Radius.Unit.meters), listener);
        locateOverlay.setSteps(100);
    }

    /**
     * Hides or shows circles without removing them; circles drawn afterwards start visible, which
     * is the map default.
     */
    public void setEnabled(boolean visible)
    {
        if (AppUtils2.isNotEmpty(circles))
            for (Circle circle : circles)
            {
                circle.setVisible(visible);
            }
    }

    public void setListener(MapFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * The two flags act independently, and loading starts before the list screen opens.
     */
    public void toggle(boolean loadGeoFences, boolean showFragment)
    {
        if (loadGeoFences)
            loadGeoFences();

        if (showFragment)
        {
            Fragment listFragment = GeoFenceListFragment.newInstance("", vehicles, center.latitude, center.longitude);
            // A target fragment is set only when setListener was called beforehand.
            if (fragment != null)
                listFragment.setTargetFragment(fragment, 1991);

            ((MainActivity) activity).showFragment(listFragment, activity.getString(R.string.geo_fence));
        }
    }

}

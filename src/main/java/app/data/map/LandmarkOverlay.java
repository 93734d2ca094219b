/*
 * Draws landmark markers on a Google map, keeps one selected marker for a chosen location and
 * opens the add-landmark screen. toggle can run loadLandmarks, which fills the static landmarks
 * list from the SessionStore cache or from ApiClient.fetchLandmarks. redrawMarkers then removes
 * the old markers and builds a new static markers list with one marker per Poi, widening
 * boundsBuilder as it goes. The selected marker from showLocation or addLandmark is held apart and
 * joins the shared list only through redraw, while updateLocation swaps it for a new one.
 */
package app.data.map;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.welnonex.MainActivity;
import com.zalnevan.AddLandmarkFragment;
import com.zalnevan.MapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.models.Poi;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.utilities.AppUtils2;
import com.views.LoadingDialog;

import app.data.ApiClient;
import app.data.ResponseCallback;
import app.data.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LandmarkOverlay
{
    /**
     * Stays null until redrawMarkers runs, so redraw needs a completed load first.
     */
    private static List<Marker> markers;
    /**
     * Grows with each landmark drawn and is never reset here, so after several loads it spans
     * points from all of them.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private Activity activity;
    private Fragment fragment;
    private GoogleMap map;
    /**
     * Last marker made by showLocation, addLandmark or updateLocation; only updateLocation removes
     * the previous marker first.
     */
    private Marker selectedMarker;
    private LatLng  center;
    /**
     * Static like markers, so all instances share the loaded landmarks.
     */
    private static  List<Poi> landmarks;

    public LandmarkOverlay(Activity activity, GoogleMap map, LatLng center)
    {
        this.activity = activity;
        this.map = map;
        this.center = center;
    }

    /**
     * markers must already exist, which redrawMarkers ensures by creating the list before calling
     * this. The anchor 0.5, 0.5 centers the icon on the point.
     */
    private void addMarker(LatLng locationLatLng, String markerType, String name)
    {
        MarkerOptions options = new MarkerOptions();
        options.position(locationLatLng);
        options.icon(AppUtils.getPlaceMarkerByName(markerType));
        options.anchor(0.5f, 0.5f);
        options.title(name);
        Marker marker = map.addMarker(options);
        markers.add(marker);
    }

    private void redrawMarkers()
    {
        // Removes the markers drawn before and starts a new list, so a second load leaves no
        // marker that reload and setEnabled cannot reach.
        reload();
        // reload only took the old markers off the map, so a fresh list is needed to drop them.
        markers = new ArrayList<>();
        if (AppUtils2.isNotEmpty(landmarks))
            for (Poi poi : landmarks)
            {
                LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
                addMarker(latLng, poi.getIcon(), poi.getPoiName());
                this.boundsBuilder.include(latLng);
            }
    }

    /**
     * The icon is chosen by numeric type rather than by name, and the marker has no title.
     */
    private void createSelectedMarker(LatLng location, int type)
    {
        MarkerOptions options = new MarkerOptions();
        options.position(location);
        options.icon(AppUtils.getPlaceMarkerByType(type));
        options.anchor(0.5f, 0.5f);
        selectedMarker = map.addMarker(options);
    }

    private void moveCamera(LatLng location)
    {
        // The zoom is fixed at 18 whatever the location.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 18f));
    }

    private void loadLandmarks()
    {
        try
        {
            if (landmarks == null)
                landmarks = new ArrayList<>();
            else
                landmarks.clear();

            // Cached landmarks are drawn at once and the cache is refreshed in the background;
            // without a cache the markers are drawn when the request returns.
            ResponseCallback callback;
            // The dialog shows only when there is no cache, and both callbacks dismiss it.
            if (SessionStore.getInstance().getLandmarks() == null)
            {
                LoadingDialog.show(activity);
                callback = new ResponseCallback()
                {
                    @Override public void onFailure(int code, String message)
                    {
                        // The landmark list stays empty and nothing is redrawn, so markers from an
                        // earlier load remain.
                        LoadingDialog.dismiss();
                    }

                    @Override public void onSuccess(int code, Object object)
                    {
                        LoadingDialog.dismiss();
                        // Cached raw so the next load can draw at once. The cast expects a Poi[]
                        // and runs outside this method's try block.
                        SessionStore.getInstance().setLandmarks(object);
                        Poi[] pois = (Poi[]) object;
                        // another load may have filled the shared list meanwhile
                        landmarks.clear();
                        Collections.addAll(landmarks, pois);
                        redrawMarkers();
                    }
                };
            }
            else
            {
                Poi[] pois = (Poi[]) SessionStore.getInstance().getLandmarks();
                Collections.addAll(landmarks, pois);
                redrawMarkers();
                // This background refresh only replaces the cache, so the new data is drawn on the
                // next load; a failure keeps the old cache.
                callback = new ResponseCallback()
                {
                    @Override public void onFailure(int code, String message)
                    {

                    }

                    @Override public void onSuccess(int code, Object object)
                    {
                        SessionStore.getInstance().setLandmarks(object);
                    }
                };
            }

            // Sent in both branches, so a load drawn from the cache still refreshes it.
            ApiClient.fetchLandmarks("-1", callback);
        }
        catch (Exception ex)
        {
            // Errors raised here, such as a cached value of another type failing the cast, are
            // printed and otherwise ignored.
            ex.printStackTrace();
        }
    }

    /**
     * The new marker is not put in markers until redraw is called, so reload and setEnabled skip
     * it.
     */
    public void showLocation(LatLng location, int type)
    {
        createSelectedMarker(location, type);
        moveCamera(location);
    }

    /**
     * Works like showLocation, but the marker carries poiName as its title.
     */
    public void addLandmark(LatLng location, int type, String poiName)
    {
        MarkerOptions options = new MarkerOptions();
        options.position(location);
        options.icon(AppUtils.getPlaceMarkerByType(type));
        options.anchor(0.5f, 0.5f);
        options.title(poiName);
        selectedMarker = map.addMarker(options);
        moveCamera(location);
    }

    /**
     * Puts the selected marker into the shared list so that reload and setEnabled
     * include it.
     */
    public void redraw()
    {
        // Each call appends again, so two calls list the same marker twice.
        markers.add(selectedMarker);
    }

    /**
     * Unlike GeoFenceOverlay.reload, this removes markers from the map but keeps them in the list;
     * redrawMarkers replaces the list afterwards.
     */
    public void reload()
    {
        if (AppUtils2.isNotEmpty(markers))
            for (Marker marker : markers)
            {
                marker.remove();
            }
    }

    /**
     * Hides or shows the listed markers without removing them.
     */
    public void setEnabled(boolean visible)
    {
        if (AppUtils2.isNotEmpty(markers))
            for (Marker marker : markers)
            {
                marker.setVisible(visible);
            }
    }

    public void setListener(MapFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * The flags act independently, and loading starts before the add-landmark screen opens.
     */
    public void toggle(boolean loadLandmarks, boolean showFragment)
    {
        if (loadLandmarks)
            loadLandmarks();

        if (showFragment)
        {
            Fragment addLandmarkFragment = AddLandmarkFragment.newInstance(center.latitude, center.longitude);
            // A target fragment is set only when setListener was called beforehand.
            if (fragment != null)
                addLandmarkFragment.setTargetFragment(fragment, 1991);

            ((MainActivity) activity).showFragment(addLandmarkFragment, activity.getString(R.string.landmark));
        }
    }

    /**
     * A null position changes nothing. Otherwise a selected marker must already exist from
     * showLocation or addLandmark.
     */
    public void updateLocation(LatLng position, int type)
    {
        if (position != null)
        {
            // If redraw had put the old marker into markers, the list still holds it after this
            // removal.
            selectedMarker.remove();
            createSelectedMarker(position, type);
        }
    }
}

/*
 * Robolectric tests that drive the map screen's options panel to show and hide landmark markers,
 * add a landmark through its add screen, narrow the geofence list by vehicle and bring a chosen
 * geofence back to the map, and resize a locating circle by dragging its handle. Most tests start
 * from openMap, which logs in, builds vehicle groups from the fake server's data, shows the map
 * fragment and feeds it a GPS fix. tapCard then opens the slider and taps a card's button, while
 * map and titles read back whatever map currently sits in the container. Assertions check both
 * what the map draws and the JSON the server stores, so the base class's @Before data must be in
 * place first.
 */
package com.zalnevan;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;
import com.utilities.circles.CircleManager;
import com.utilities.circles.GeoUtils;
import com.welnonex.MainActivity;
import com.welnonex.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.map.GeoFenceOverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Landmarks and geofences on the map (J24, J25, J27), from its options panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MapPlacesTest extends Places {

    /** The map with the server's vehicles in their two groups (for the geofence vehicles dialog), after a location fix. */
    private static MainActivity openMap() {
        // Granted first so any location permission check made while the map runs returns granted
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = MainActivityTest.logIn();
        ArrayList<ListOfVehiclesModel> groups = new ArrayList<>();
        // Each fixed name gets a group holding only the server vehicles whose GroupName matches it
        // exactly, kept in server order; a vehicle with any other group name lands in neither
        // group.
        for (String name : new String[]{"Riyadh Trucks", "Jeddah Cars"}) {
            ArrayList<ListOfVehiclesModel.VehicleModel> vehicles = new ArrayList<>();
            // The vehicles array is read again for each group, so both groups come from the same
            // current server data.
            for (JsonElement v : server.data().getAsJsonArray("vehicles"))
                if (v.getAsJsonObject().get("GroupName").getAsString().equals(name))
                    vehicles.add(new Gson().fromJson(v, ListOfVehiclesModel.VehicleModel.class));
            ListOfVehiclesModel group = new ListOfVehiclesModel();
            group.setName(name);
            group.setVehicles(vehicles);
            groups.add(group);
        }
        // The first list is empty; the two groups are what the vehicles dialog in the geofence
        // test lists under its headers.
        main.showFragment(MapFragment.newInstance(new ArrayList<>(), groups), main.getString(R.string.nav_map));
        // The slider's RecyclerView existing shows the fragment's view is built, so the fix below
        // has a screen to arrive at.
        waitFor(() -> main.findViewById(R.id.sliderRecyclerView) != null);
        // The fix at 24.7, 46.7 is the same point the locating-circle test centres its overlay on.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7);
        fix.setLongitude(46.7);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return main;
    }

    /** Opens the options panel and taps a button of a card (3: landmarks, 4: geofences). */
    private static void tapCard(MainActivity main, int card, int button) {
        // The arrow opens the panel; 100 ms of idle main looper lets it lay out, since getChildAt
        // counts laid-out children rather than adapter positions and needs cards 0 to 4 on screen
        // in this tall configuration.
        main.findViewById(R.id.sliderArrowImageView).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((RecyclerView) main.findViewById(R.id.sliderRecyclerView)).getChildAt(card).findViewById(button).performClick();
    }

    private static GoogleMap map(MainActivity main) {
        // The fragment is looked up each time, so after the add screen or geofence list returns to
        // the map this gives the new map, not a stale one.
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        return ((MapView) top.getView().findViewById(R.id.mapView)).getGoogleMap();
    }

    private static String titles(GoogleMap map) {
        StringBuilder titles = new StringBuilder();
        // Untitled markers are skipped and every title gets a trailing ';', so four landmarks give
        // "Olaya Bank;Head Office;Jeddah School;Driver Housing;" and no landmarks give "".
        for (Marker marker : map.getMarkers()) if (marker.getTitle() != null) titles.append(marker.getTitle()).append(';');
        return titles.toString();
    }

    @Test
    public void theLandmarkSwitchShowsAndHidesThem() {
        MainActivity main = openMap();
        // The show button works as a toggle: the first tap is expected to bring the four landmarks
        // in server order, the second to clear them with no wait.
        tapCard(main, 3, R.id.showButton);
        waitFor(() -> titles(map(main)).equals("Olaya Bank;Head Office;Jeddah School;Driver Housing;"));
        tapCard(main, 3, R.id.showButton);
        assertEquals("", titles(map(main)));
    }

    @Test
    public void aLandmarkAddedFromTheMapIsStoredAndHandedToIt() {
        MainActivity main = openMap();
        tapCard(main, 3, R.id.showButton);
        GoogleMap shown = map(main);
        // The wait reads the map captured here, because the landmarks arrive asynchronously after
        // the tap.
        waitFor(() -> titles(shown).contains("Olaya Bank"));
        tapCard(main, 3, R.id.addButton);
        // The add screen replaces the map; its own map should hold exactly one marker before the
        // click places the new point.
        waitFor(() -> main.findViewById(R.id.addLandmarkButton) != null && map(main).getMarkers().size() == 1);
        // These coordinates are the ones expected later in the stored landmark's JSON.
        map(main).performMapClick(new LatLng(24.75, 46.65));
        ((RecyclerView) main.findViewById(R.id.landmarkRecyclerView)).getChildAt(2).performClick();
        // Pressed first with an empty name, which is expected to raise the name-required toast.
        main.findViewById(R.id.addLandmarkButton).performClick();
        assertEquals(main.getString(R.string.landmark_name_is_required), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.landmarkNameEditText)).setText("Depot Gate");
        main.findViewById(R.id.addLandmarkButton).performClick();
        waitFor(() -> main.findViewById(R.id.addLandmarkButton) == null);
        // The new landmark is expected as the fifth stored entry with ID 5, the Home icon picked
        // by tapping icon row 2, and the clicked coordinates.
        assertEquals("{\"ID\":5,\"Icon\":\"Home\",\"Latitude\":24.75,\"Longitude\":46.65,\"POIName\":\"Depot Gate\"}",
                server.data().getAsJsonArray("landmarks").get(4).toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof MapFragment);
        // Back on the map, the saved landmark should be the last titled marker and carry the home
        // landmark drawable.
        assertTrue(titles(map(main)).endsWith("Depot Gate;"));
        Marker added = map(main).getMarkers().get(map(main).getMarkers().size() - 1);
        assertEquals(R.drawable.ic_home_landmark, added.getIcon().getResourceId());
        // Hiding afterwards should clear the new landmark along with the four others.
        tapCard(main, 3, R.id.showButton);
        assertEquals("", titles(map(main)));
    }

    @Test
    public void geofencesShowAndTheChosenOneComesBackToTheMap() {
        MainActivity main = openMap();
        tapCard(main, 4, R.id.showButton);
        GoogleMap shown = map(main);
        // Fourteen circles and, below, fourteen list rows are expected from the geofences the base
        // class copies in.
        waitFor(() -> shown.getCircles().size() == 14);
        tapCard(main, 4, R.id.addButton);
        waitFor(() -> main.findViewById(R.id.geoFenceListView) != null && ((ListView) main.findViewById(R.id.geoFenceListView)).getCount() == 14);

        main.findViewById(R.id.vehiclesButton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("vehicles") != null);
        VehicleGeofenceFragment dialog = (VehicleGeofenceFragment) main.getSupportFragmentManager().findFragmentByTag("vehicles");
        RecyclerView rows = dialog.getView().findViewById(R.id.vehiclesRecyclerView);
        // Five rows: the Riyadh Trucks header at 0, its three vehicles at 1 to 3, and the Jeddah
        // Cars header at 4.
        waitFor(() -> rows.getChildCount() == 5);
        assertEquals("Riyadh Trucks", ((TextView) rows.getChildAt(0).findViewById(R.id.headerNameTextView)).getText().toString());
        assertEquals("Jeddah Cars", ((TextView) rows.getChildAt(4).findViewById(R.id.headerNameTextView)).getText().toString());
        // Row 3 is tapped twice, which toggles it back off, leaving vehicle rows 1 and 2 chosen.
        rows.getChildAt(1).performClick();
        rows.getChildAt(3).performClick();
        rows.getChildAt(3).performClick();
        rows.getChildAt(2).performClick();
        dialog.getView().findViewById(R.id.doneTextView).performClick();
        ListView list = main.findViewById(R.id.geoFenceListView);
        // Done should narrow the list to the 8 geofences of the two chosen vehicles and show their
        // plates joined as "ABC 1234 ,ABC 2234".
        waitFor(() -> list.getCount() == 8);
        assertEquals("ABC 1234 ,ABC 2234", ((TextView) main.findViewById(R.id.platesTextView)).getText().toString());

        // Picking row 1 should return to the map with that geofence drawn last, centred at
        // 24.6953, 46.685 with a 400 m radius.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof MapFragment);
        Circle chosen = map(main).getCircles().get(map(main).getCircles().size() - 1);
        assertEquals(new LatLng(24.6953, 46.685), chosen.getCenter());
        assertEquals(400, chosen.getRadius(), 0);
    }

    @Test
    public void aHandleDragResizesTheLocatingCircle() {
        MainActivity main = openMap();
        // A camera position shows the map is ready before the overlay draws on it.
        waitFor(() -> map(main).getCameraPosition() != null);
        GoogleMap map = map(main);
        List<String> events = new ArrayList<>();
        // The proxy listener records each callback's method name in call order and returns null,
        // which suits void callbacks.
        new GeoFenceOverlay(main, map, new LatLng(24.7, 46.7), new ArrayList<>()).startLocating((CircleManager.CircleListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{CircleManager.CircleListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        // A newly started locating circle is expected to have a radius of 100 m, within 0.5 m.
        assertEquals(100, map.getCircles().get(0).getRadius(), 0.5);
        // Marker 1 is taken as the radius handle and marker 0 as the centre.
        Marker handle = map.getMarkers().get(1);
        // Dragging the handle to a point offsetLatLng puts 250 m from the centre should make the
        // radius 250 m, within 1 m.
        assertTrue(map.dragMarker(handle, GeoUtils.offsetLatLng(new LatLng(24.7, 46.7), 250)));
        assertEquals(250, map.getCircles().get(0).getRadius(), 1);
        // Dragging the centre marker moves the circle's centre to the drop point, 24.71, 46.7.
        assertTrue(map.dragMarker(map.getMarkers().get(0), new LatLng(24.71, 46.7)));
        assertEquals(new LatLng(24.71, 46.7), map.getCircles().get(0).getCenter());
        // The callbacks must come in exactly this order: add, the radius change and drag, then the
        // move and its end.
        assertEquals("[onCircleAdded, onRadiusChanged, onRadiusDragged, onCircleMoved, onCircleMoveEnded]", events.toString());
    }
}

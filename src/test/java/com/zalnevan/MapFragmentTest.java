/*
 * Drives the map screen from login and the home screen's first card through the vehicle tree
 * dialog, marker taps, search, realtime database updates, the options panel (route planner,
 * traffic, clustering, geofences) and location handling. A Robolectric shadow replaces
 * Geocoder.getFromLocation so that addresses follow from the coordinates. Tests read markers,
 * polylines and the camera from the shadow map kept in a field. openMap runs before each test with
 * location permission granted; helpers such as openTree, chooseAllVehicles, pressOption and fix
 * repeat the user's steps, and waitFor polls until server or database work has reached the views.
 */
package com.zalnevan;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.data.map.RouteLocator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.lorverel.MultiLevelRecyclerView;
import com.saferoad.business.R;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.welnonex.MainActivity;
import com.welnonex.MainActivityTest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;
import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapFragmentTest.PlaceGeocoder.class)
public class MapFragmentTest extends ServerTest {
    /** A geocoder that names every point by its coordinates, up to longitude 47; past it, none. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            if (longitude > 47) return Collections.emptyList();
            Address address = new Address(Locale.US);
            address.setLocality("Place " + latitude);
            address.setAdminArea("Riyadh Province");
            address.setCountryName("Saudi Arabia");
            address.setAddressLine(0, "Street " + longitude);
            return Collections.singletonList(address);
        }
    }

    private MainActivity main;
    private MapFragment fragment;
    private GoogleMap map;

    @Before
    public void openMap() {
        // JUnit runs this before each test; the permission test later calls openMap(false) again
        // on its own.
        openMap(true);
    }

    /** Logs in and opens the map from the home screen's "all" card. */
    private void openMap(boolean located) {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Permissions are set on the application before login, so the map screen meets them as it
        // starts.
        if (located) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        // Cleared so the wait below cannot pass on a fragment left from an earlier test.
        MapFragment.instance = null;
        main = MainActivityTest.logIn();
        ((GridView) main.findViewById(R.id.carsGridView)).getChildAt(0).findViewById(R.id.cardView).performClick();
        waitFor(() -> MapFragment.instance != null && MapFragment.instance.getView() != null);
        fragment = MapFragment.instance;
        map = ((MapView) fragment.getView().findViewById(R.id.mapView)).getGoogleMap();
    }

    private List<Marker> visible() {
        // Hidden markers are left out; every marker count in these tests is of visible markers
        // only.
        return map.getMarkers().stream().filter(Marker::isVisible).collect(Collectors.toList());
    }

    /** Opens the vehicle tree from the toolbar; answers its dialog once the tree shows. */
    private Dialog openTree() {
        shadowOf(main).clickMenuItem(R.id.action_vehicles);
        // The tree loads asynchronously, so the wait lasts until the dialog holds the list and the
        // list has rows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null
                && ((MultiLevelRecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_list)).getChildCount() > 0);
        return ShadowDialog.getLatestDialog();
    }

    private CheckBox box(Dialog dialog, int row) {
        // Rows are found by child index, so only rows laid out on screen can be reached.
        return ((MultiLevelRecyclerView) dialog.findViewById(R.id.rv_list)).getChildAt(row).findViewById(R.id.checkBoxCheckBox);
    }

    /** Opens the tree dialog, checks the root and confirms. */
    private void chooseAllVehicles() {
        Dialog dialog = openTree();
        box(dialog, 0).performClick();
        // Checking the root is expected to check the rows below it; row 1 being checked shows that
        // has happened.
        waitFor(() -> box(dialog, 1).isChecked());
        dialog.findViewById(R.id.addReportButton).performClick();
        // All vehicles chosen show as six visible markers, the count the later tests start from.
        waitFor(() -> visible().size() == 6);
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private Marker markerAt(double latitude) {
        // Matches latitude by exact double equality; get throws if no visible marker has it.
        return visible().stream().filter(m -> m.getPosition().latitude == latitude).findFirst().get();
    }

    private void pressOption(int type) {
        pressOption(type, R.id.showButton);
    }

    /** Opens the options panel and presses a button (show or add) of the option with that type. */
    private void pressOption(int type, int button) {
        // Opens the panel, scrolls so the option's row is bound, idles 100 ms for layout, then
        // clicks the requested button.
        fragment.getView().findViewById(R.id.sliderTitleTextView).performClick();
        RecyclerView options = fragment.getView().findViewById(R.id.sliderRecyclerView);
        options.scrollToPosition(type);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        options.findViewHolderForAdapterPosition(type).itemView.findViewById(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void treeDialogConfirmDrawsStatusMarkersAndFitsCamera() {
        chooseAllVehicles();
        // Each vehicle's icon follows its status, so three vehicles show three different
        // drawables.
        assertEquals(R.drawable.car_2, markerAt(24.7136).getIcon().getResourceId());
        assertEquals(R.drawable.car_1, markerAt(24.724).getIcon().getResourceId());
        assertEquals(R.drawable.car_600, markerAt(24.69).getIcon().getResourceId());
        // The camera is fitted around all six markers, so its target is a centre between them
        // rather than a vehicle, and the zoom stays above 4.
        assertEquals(23.1049, map.getCameraPosition().target.latitude, 1e-3);
        assertEquals(42.9464, map.getCameraPosition().target.longitude, 1e-3);
        assertTrue(map.getCameraPosition().zoom > 4);

        Dialog dialog = openTree();
        // Unchecking row 5 leaves three vehicles, and the camera refits to a centre near latitude
        // 24.707.
        box(dialog, 5).performClick();
        dialog.findViewById(R.id.addReportButton).performClick();
        waitFor(() -> visible().size() == 3);
        assertEquals(24.707, map.getCameraPosition().target.latitude, 1e-3);
    }

    @Test
    public void theGeofenceChooserNamesThePlatesOfVehiclesFromTheTree() {
        chooseAllVehicles();
        // A location fix is given first, then the add button of option 4 opens the geofence form.
        fix(24.65, 46.71);
        pressOption(4, R.id.addButton);
        // The vehicles button exists only once the geofence form is in the activity's views.
        waitFor(() -> main.findViewById(R.id.vehiclesButton) != null);
        main.findViewById(R.id.vehiclesButton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("vehicles") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("vehicles").getView();
        RecyclerView rows = dialog.findViewById(R.id.vehiclesRecyclerView);
        waitFor(() -> rows.getChildCount() > 1);
        // Row 1 is picked, and after Done the plates field shows "ABC 1234", the same plate the
        // marker panel shows for Truck 01.
        rows.getChildAt(1).performClick();
        dialog.findViewById(R.id.doneTextView).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ABC 1234", ((TextView) main.findViewById(R.id.platesTextView)).getText().toString());
    }

    /** Messages waiting on the main looper. */
    private static int queued() {
        // Counts the messages still waiting on the paused main queue.
        return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    @Test
    public void markerTapFillsThePanelAndSharesTheMapsLink() {
        chooseAllVehicles();
        map.performMarkerClick(markerAt(24.7136));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Queue size after the first tap; a second tap on the same marker must leave no more
        // messages waiting, so repeated taps do not pile up work.
        int queued = queued();
        map.performMarkerClick(markerAt(24.7136));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(queued, queued());
        assertEquals("Truck 01", text(R.id.singleCarSliderTitleTextView));
        assertEquals("62 km/h", text(R.id.kmTextView));
        assertEquals("Truck 01 street, Riyadh", text(R.id.addressTextView));
        assertEquals("ABC 1234", text(R.id.visaTextView));
        fragment.getView().findViewById(R.id.shareLocationImageView).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is a map search link built from the marker's coordinates 24.7136,
        // 46.6753.
        assertEquals("https://www.google.com/maps/search/?api=1&query=24.7136,46.6753", share.getStringExtra(Intent.EXTRA_TEXT));
        fragment.getView().findViewById(R.id.singleSliderUpTitleTextView).performClick();
        // Tapping the panel title shows the address in a toast.
        assertEquals("Truck 01 street, Riyadh", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByLabelAndPickingZooms() {
        chooseAllVehicles();
        fragment.getView().findViewById(R.id.searchFab).performClick();
        ((EditText) fragment.getView().findViewById(R.id.searchMapEditText)).setText("car");
        RecyclerView results = fragment.getView().findViewById(R.id.listOfSearchedCars);
        // "car" matches two labels; picking the second moves the camera to latitude 21.5 at zoom
        // 18 and puts its label in the panel title.
        waitFor(() -> results.getChildCount() == 2);
        assertEquals("Car 04", ((TextView) results.getChildAt(0).findViewById(R.id.vehicleLabelTextView)).getText().toString());
        results.getChildAt(1).performClick();
        assertEquals(21.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        assertEquals("Car 05", text(R.id.singleCarSliderTitleTextView));
    }

    /** Truck 02 reports 24.8, 46.8 through the realtime database until its marker is there. */
    private Map<String, Object> moveTruck02() {
        Map<String, Object> live = new HashMap<>();
        live.put("SerialNumber", "SN1002");
        live.put("Latitude", 24.8);
        live.put("Longitude", 46.8);
        live.put("Speed", 40.0);
        live.put("EngineStatus", true);
        // setValue returns a Task, so the first clause is true and each evaluation of the
        // condition writes the value again, until a visible marker stands at latitude 24.8.
        waitFor(() -> FirebaseDatabase.getInstance().getReference().child("SN1002").setValue(live) != null
                && visible().stream().anyMatch(m -> m.getPosition().latitude == 24.8));
        return live;
    }

    @Test
    public void liveUpdateMovesTheMarkerAndTheFollowedCamera() {
        chooseAllVehicles();
        map.performMarkerClick(markerAt(24.724));
        // Tapping Truck 02's marker first makes it the followed vehicle, so the live update moves
        // the camera to 24.8 and sets the panel speed to 40 km/h.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Map<String, Object> live = moveTruck02();
        assertEquals(24.8, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("40 km/h", text(R.id.kmTextView));
        // The marker is moved, not added: six stay visible.
        assertEquals(6, visible().size());
        // a position whose engine status is missing moves the marker as well
        live.remove("EngineStatus");
        live.put("Latitude", 24.9);
        waitFor(() -> FirebaseDatabase.getInstance().getReference().child("SN1002").setValue(live) != null
                && visible().stream().anyMatch(m -> m.getPosition().latitude == 24.9));
    }

    @Test
    public void trafficSwitchesOnAndOff() {
        // Option 2 toggles traffic, so a second press turns it off again.
        pressOption(2);
        assertTrue(map.isTrafficEnabled());
        pressOption(2);
        assertTrue(!map.isTrafficEnabled());
    }

    @Test
    public void clusteringShowsCountsZoomsOnTapAndRestoresMarkers() {
        chooseAllVehicles();
        pressOption(1);
        // With clustering on, the six markers show as two; tapping the one north of latitude 23
        // raises the zoom, and pressing the option again restores six.
        waitFor(() -> visible().size() == 2);
        float zoom = map.getCameraPosition().zoom;
        Marker riyadh = visible().stream().filter(m -> m.getPosition().latitude > 23).findFirst().get();
        map.performMarkerClick(riyadh);
        assertTrue(map.getCameraPosition().zoom > zoom);
        pressOption(1);
        waitFor(() -> visible().size() == 6);
    }

    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix is pushed through the LocationManager shadow, and the returned Location is what
        // the map later reports as its own.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        waitFor(() -> true);
        return location;
    }

    @Test
    public void routePlannerDrawsTheRouteWithItsTextsAndCancelClearsIt() {
        chooseAllVehicles();
        fix(24.6, 46.6);
        // Option 0 opens the route planner; the first Start with the camera at 24.7, 46.7 fills
        // the from fields from the shadow geocoder.
        pressOption(0);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.7, 46.7), 15));
        fragment.getView().findViewById(R.id.startButton).performClick();
        View popup = RouteLocator.popupView;
        assertEquals("Place 24.7", ((TextView) popup.findViewById(R.id.governorateFromTextView)).getText().toString());
        assertEquals("Street 46.7", ((TextView) popup.findViewById(R.id.streetFromTextView)).getText().toString());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.8, 46.8), 15));
        fragment.getView().findViewById(R.id.startButton).performClick();
        // The second Start, at 24.8, 46.8, draws one polyline ending at longitude 46.8.
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(46.8, line.get(line.size() - 1).longitude, 1e-5);
        View info = popup.findViewById(R.id.routeInfoLayout);
        // Expected texts come from the drawn line: kilometres with two decimals, and minutes at 40
        // km/h, rounded; for 15 km that is 15 / 40 * 60 = 22.5, which Math.round turns into 23
        // min.
        double km = SphericalUtil.computeLength(line) / 1000;
        assertEquals(String.format(Locale.getDefault(), "%.2f km", km), ((TextView) info.findViewById(R.id.distanceTextView)).getText().toString());
        assertEquals(String.format(Locale.getDefault(), "%d min", Math.round(km / 40 * 60)), ((TextView) info.findViewById(R.id.durationTextView)).getText().toString());
        popup.findViewById(R.id.cancelImageView).performClick();
        // Cancel removes the line and shows all six vehicle markers again.
        waitFor(() -> map.getPolylines().isEmpty() && visible().size() == 6);
        // A live update after cancel still leaves exactly six visible markers.
        moveTruck02();
        assertEquals(6, visible().size());
    }

    @Test
    public void aStopWithoutAnAddressShowsNoAddressOfAnEarlierStop() {
        pressOption(0);
        // Five Starts at latitudes 24.1 to 24.5; the last is at longitude 47.2, where the geocoder
        // returns no address. After start n there are n polylines, so the first start draws none.
        for (int leg = 0; leg <= 4; leg++) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.1 + leg * 0.1, leg < 4 ? 46.7 : 47.2), 15));
            fragment.getView().findViewById(R.id.startButton).performClick();
            int legs = leg;
            waitFor(() -> map.getPolylines().size() == legs);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        RecyclerView steps = RouteLocator.popupView.findViewById(R.id.listOfLocationsRecyclerView);
        // The fifth step's text is empty instead of repeating the address of the stop before it.
        assertEquals("", ((TextView) steps.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.goTextView)).getText().toString());
    }

    @Test
    public void routeWithoutADistanceShowsInvalidAddress() {
        pressOption(0);
        // Two Starts at the same camera spot give a route with no distance, which must raise the
        // invalid address toast and draw no line.
        fragment.getView().findViewById(R.id.startButton).performClick();
        fragment.getView().findViewById(R.id.startButton).performClick();
        waitFor(() -> main.getString(R.string.invalid_address).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void myLocationComesFromTheLocationManagerAndTheCameraStartsThere() {
        // The map's own location is the exact Location pushed by fix; opening the planner centres
        // the camera on it, and after cancel the camera returns there at zoom 15.
        Location location = fix(24.65, 46.71);
        assertTrue(map.isMyLocationEnabled());
        assertEquals(location, map.getMyLocation());
        pressOption(0);
        assertEquals(new LatLng(24.65, 46.71), map.getCameraPosition().target);
        RouteLocator.popupView.findViewById(R.id.cancelImageView).performClick();
        waitFor(() -> map.getCameraPosition().zoom == 15f);
        assertEquals(new LatLng(24.65, 46.71), map.getCameraPosition().target);
        // Disabling the GPS provider afterwards must bring up an AlertDialog with the
        // gps_disabled_message text.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.gps_disabled_message), message.getText().toString());
    }

    @Test
    public void withoutPermissionAndGpsTheSettingsPromptOpensAndAGrantTurnsMyLocationOn() {
        // GPS is off and permission denied before the screen opens, so it must issue an
        // intent-sender request, asserted with code 9, and leave my location off.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMap(false);
        waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        assertEquals(9, shadowOf(main).getLastIntentSenderRequest().requestCode);
        assertTrue(!map.isMyLocationEnabled());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Both results are 0, PackageManager.PERMISSION_GRANTED, and the grant must turn my
        // location on.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        waitFor(() -> map.isMyLocationEnabled());
    }

    @Test
    public void optionsPanelSlidesInWithItsCardsAndOut() {
        View panel = fragment.getView().findViewById(R.id.slideView);
        assertEquals(View.GONE, panel.getVisibility());
        fragment.getView().findViewById(R.id.sliderTitleTextView).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView options = fragment.getView().findViewById(R.id.sliderRecyclerView);
        // Five option cards; card 4, geofences, has a visible add button, while card 2 has none.
        assertEquals(5, options.getAdapter().getItemCount());
        options.scrollToPosition(4);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View geofences = options.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(main.getString(R.string.geo_fence), ((TextView) geofences.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, geofences.findViewById(R.id.addButton).getVisibility());
        assertEquals(View.GONE, options.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.addButton).getVisibility());
        fragment.getView().findViewById(R.id.sliderUpArrowImageView).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void groupsCollapseAndExpandInTheTree() {
        MultiLevelRecyclerView tree = openTree().findViewById(R.id.rv_list);
        // The tree shows 9 rows; collapsing group row 1 hides its three vehicles, giving 6, and
        // expanding it again gives 9.
        assertEquals(9, tree.getAdapter().getItemCount());
        assertEquals("Riyadh Trucks", ((TextView) tree.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("3 " + main.getString(R.string.vehicles), ((TextView) tree.getChildAt(1).findViewById(R.id.subtitle)).getText().toString());
        tree.getChildAt(1).findViewById(R.id.expand_field).performClick();
        assertEquals(6, tree.getAdapter().getItemCount());
        tree.getChildAt(1).findViewById(R.id.expand_field).performClick();
        assertEquals(9, tree.getAdapter().getItemCount());
    }

    @Test
    public void vehiclesWithPartsMissingLeaveTheOthersOnTheMapAndSearchable() {
        JsonArray vehicles = server.data().getAsJsonArray("vehicles");
        // A deep copy of the server's vehicles, put back in finally, because the test changes the
        // server's data in place.
        JsonArray files = vehicles.deepCopy();
        try {
            Dialog dialog = openTree();
            // Bus 06 leaves after the tree came; Truck 01 tells no engine status, Van 03 no serial.
            vehicles.remove(5);
            vehicles.get(0).getAsJsonObject().getAsJsonObject("LastLocation").remove("EngineStatus");
            vehicles.get(2).getAsJsonObject().remove("SerialNumber");
            box(dialog, 0).performClick();
            waitFor(() -> box(dialog, 1).isChecked());
            dialog.findViewById(R.id.addReportButton).performClick();
            waitFor(() -> visible().size() == 5);
            fragment.getView().findViewById(R.id.searchFab).performClick();
            ((EditText) fragment.getView().findViewById(R.id.searchMapEditText)).setText("car");
            RecyclerView results = fragment.getView().findViewById(R.id.listOfSearchedCars);
            waitFor(() -> results.getChildCount() == 2);
            results.getChildAt(1).performClick();
            // Picking a search result must leave no dialog showing.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.data().add("vehicles", files);
        }
    }

    @Test
    public void uncheckingTheRootLeavesTheMapEmpty() {
        Dialog dialog = openTree();
        box(dialog, 0).performClick();
        waitFor(() -> box(dialog, 1).isChecked());
        // A second click unchecks the root and the rows below it, so confirming leaves no visible
        // markers.
        box(dialog, 0).performClick();
        waitFor(() -> !box(dialog, 1).isChecked());
        dialog.findViewById(R.id.addReportButton).performClick();
        waitFor(() -> true);
        assertEquals(0, visible().size());
    }
}

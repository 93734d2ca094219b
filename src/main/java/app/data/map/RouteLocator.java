/*
 * Lets the user pick a start point and one or more end points on the map, draws a route leg to
 * each end point and shows the summed distance and time in a popup. attachMapView starts the flow:
 * it finds the root views, binds the start button and calls startLocating, which inflates the
 * popup into the MapView and zooms to the initial position. The first press of the start button
 * fixes the start at the camera centre and reverse-geocodes it. Each later press sends a route
 * request from the last point to the new centre, and onRouteResult records the result in the
 * shared locations and routes lists. Removing the popup from the MapView triggers clearRoute,
 * which cancels requests, clears the map and calls the callback.
 */
package app.data.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RouteStepsAdapter;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.models.AllVehiclesInHashModel;
import com.models.MapMarker;
import com.models.RouteModel;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.utilities.AppUtils2;
import com.utilities.RouteFetcher;
import com.utilities.ToastUtils;
import com.utilities.ViewAnimations;
import com.utilities.circles.GeoUtils;
import com.views.ButtonBold;
import com.views.ConfirmCallback;
import com.views.SpeedyLinearLayoutManager;
import com.views.TextViewLight;
import com.views.TextViewRegular;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class RouteLocator implements View.OnClickListener {

    /**
     * Static, so it holds the popup most recently inflated by any instance; removePopup removes
     * that one from this instance's mapView.
     */
    public static View popupView;
    /**
     * Stays 0 until the first press picks the start; it is then 1, so every later press adds an
     * end point instead.
     */
    int clickCount = 0;
    private Context context;
    private GoogleMap map;
    private View rootView;
    private MapView mapView;
    private LatLng pickedLatLng;
    private LatLng endLatLng;
    private RouteFetcher routeFetcher;
    private ArrayList<RouteFetcher> routeFetchers;
    private ImageView locateMarkerImage;
    private ImageView startMarkerImage;
    private View dividerView;
    private ImageView cancelImage;
    private RecyclerView locationsList;
    private RouteStepsAdapter adapter;
    private TextViewRegular fromGovernorate;
    private TextViewRegular distanceText;
    private TextViewRegular durationText;
    private TextViewLight fromStreet;
    private ButtonBold startButton;
    private FloatingActionButton stylingFab;
    private ArrayList<MapMarker> locations;
    private ArrayList<RouteModel> routes;
    private Marker locateMarker;
    private Marker previousMarker;
    /**
     * Set in inflatePopup to an anonymous listener that writes into the popup's text views.
     */
    private RouteListener routeListener;
    private ConfirmCallback callback;
    private LatLng initialLatLng;
    private LatLngBounds.Builder boundsBuilder;
    private LinearLayout routeInfoLayout;

    /**
     * Only stores its arguments. The views in rootView are looked up later, in attachMapView.
     */
    public RouteLocator(Context context, View rootView, GoogleMap googleMap, LinkedHashMap<Marker, AllVehiclesInHashModel> vehicleMap, LatLng initialLatLng) {
        this.context = context;
        this.map = googleMap;
        this.rootView = rootView;
        this.initialLatLng = initialLatLng;
    }

    /**
     * Needs mapView to be set already, because inflatePopup adds the popup to it. attachMapView
     * sets it just before calling this method.
     */
    private void startLocating() {

        // Without a map it shows a toast and stops before any popup is inflated.
        if (map == null) {
            ToastUtils.showToast(context, context.getString(R.string.please_wait_until_map_show));
            return;
        }


        inflatePopup();

        locateMarkerImage.setImageResource(R.drawable.locate_marker_start);

        moveCameraTo(initialLatLng);

        View moreOptionsLayout = rootView.findViewById(R.id.moreOptionsLayout);
        ViewAnimations.collapse(moreOptionsLayout);
        ViewAnimations.expand(startButton);

        // Once the map has loaded, this installs an empty camera-idle listener. GoogleMap keeps
        // only one such listener, so this replaces any listener set earlier on the same map, such
        // as a cluster manager's.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {

                    }
                });

            }
        });

    }

    private void showStylingFab() {
        stylingFab.show(true);
    }

    /**
     * A null position leaves the camera where it is. Any exception from the animation is printed
     * and not rethrown.
     */
    private void moveCameraTo(LatLng latLng) {

        try {

            if (latLng != null) {

                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                cameraPositionBuilder.target(latLng);
                // Zoom 18 is close street level, so the picked centre matches the marker image
                // drawn over the map.
                cameraPositionBuilder.zoom(18);
                CameraPosition cameraPosition = cameraPositionBuilder.build();

                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The route starts at the last entry in locations if it has a position, and otherwise at
     * pickedLatLng. For the first leg the last entry is the empty end slot, so the route starts at
     * the picked start; for later legs it starts at the previous end point.
     */
    private void drawRoute() {

        try {
            if (routeFetchers == null) {
                routeFetchers = new ArrayList<>();
            }


            routeFetcher = new RouteFetcher();
            routeFetcher.fetchRoute(
                    map,
                    context,
                    locations.get(locations.size() - 1).getPosition() != null ? locations.get(locations.size() - 1).getPosition() : pickedLatLng,
                    endLatLng,
                    false,
                    AppUtils.getLanguageCode());

            // Each fetcher is also kept in routeFetchers, so clearRoute can cancel every leg that
            // is still pending.
            routeFetcher.setResultListener((status, distance, duration, polyline) -> onRouteResult(status, distance, duration, polyline));
            routeFetchers.add(routeFetcher);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideStylingFab() {
        stylingFab.hide(true);
    }

    private void setupLocationsList() {
        try {
            adapter = new RouteStepsAdapter(context, locations);
            locationsList.setAdapter(adapter);
            adapter.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the fetcher's result listener. An "error" status only shows a toast, and
     * locations and routes stay unchanged.
     */
    private void onRouteResult(String status, String distance, String duration, String polyline) {

        if (status.equals("error")) {
            ToastUtils.showToast(context, context.getString(R.string.invalid_address));
        } else {

            // The end marker is drawn at endLatLng, which is the value when the result arrives,
            // not when the request was made.
            map.addMarker(GeoUtils.createMarkerOptions(endLatLng, GeoUtils.createIconDescriptor(R.drawable.locate_marker_end)));

            MapMarker marker = new MapMarker(4);
            marker.setPosition(endLatLng);

            // The first result fills the empty end slot at index 1, and later results are
            // appended. For example, [start, empty] becomes [start, A], and a second leg gives
            // [start, A, B].
            if (locations != null && locations.size() == 2) {
                if (locations.get(1).getPosition() == null) {
                    locations.set(1, marker);
                } else {
                    locations.add(marker);
                }
            } else if (locations != null) {
                locations.add(marker);
            }

            refreshLocationsList();

            // Each successful leg adds one RouteModel, and onRoutesLoaded sums all legs so far,
            // not only the new one.
            RouteModel route = new RouteModel();
            route.setStatus(status);
            route.setDistance(distance);
            route.setDuration(duration);
            route.setPolyline(polyline);
            routes.add(route);

            routeListener.onRoutesLoaded(routes);

            // Attaches the new route to the last entry, which is the end point just set or added,
            // and refreshes only that row of the list.
            if (locations != null && locations.size() > locations.size() - 1) {
                int lastIndex = locations.size() - 1;
                MapMarker last = locations.get(lastIndex);
                last.setRoute(route);

                locations.set(lastIndex, last);
                adapter.refreshItem(lastIndex);
            }
        }
    }

    private void onCancelClicked(View view) {
        removePopup();
    }

    /**
     * Scrolls toward the end of the list after redrawing it, so the newest point comes into view.
     */
    private void refreshLocationsList() {

        try {

            adapter.refresh();
            locationsList.smoothScrollToPosition(locations.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The end point is the current camera centre, which lies under the locate marker image. It is
     * added to the bounds before the route request is sent.
     */
    private void useCurrentLocation() {

        try {
            endLatLng = map.getCameraPosition().target;
            boundsBuilder.include(endLatLng);

            drawRoute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when any child is removed from the popup's parent, through the hierarchy listener set
     * in inflatePopup. The callback must have been set with setCallback, and it receives onConfirm
     * followed by onCancel.
     */
    private void clearRoute() {

        if (routeFetcher != null) {
            routeFetcher.cancel();
        }

        if (routeFetchers != null && routeFetchers.size() > 0) {

            for (RouteFetcher routeFetcher : routeFetchers) {
                routeFetcher.cancel();
            }
        }

        View moreOptionsLayout = rootView.findViewById(R.id.moreOptionsLayout);
        ViewAnimations.expand(moreOptionsLayout);

        if (locateMarkerImage.getVisibility() == View.VISIBLE) {
            locateMarkerImage.setVisibility(View.GONE);
        }

        if (startButton.getVisibility() == View.VISIBLE) {
            startButton.setVisibility(View.GONE);
        }

        if (locateMarker != null) {
            locateMarker.remove();
        }

        // map.clear removes all markers, polylines and other overlays from the map, not only the
        // ones this class added.
        map.clear();

        if (previousMarker != null) {
            previousMarker.remove();
        }

        callback.onConfirm();

        callback.onCancel();

        showStylingFab();
    }

    /**
     * Fixes the start point on the first press of the start button and shows its address.
     */
    private void showLocationDetails() {

        startButton.setText(String.format(Locale.getDefault(), "%s", context.getResources().getString(R.string.select)));

        // The start is taken from the camera only if it is still unset; attachMapView resets it to
        // null.
        if (pickedLatLng == null) {
            pickedLatLng = map.getCameraPosition().target;

            // With only the two initial slots present, the empty start slot at index 0 is replaced
            // by a type-1 marker at the start position.
            if (locations.size() == 2) {
                MapMarker marker = new MapMarker(1);
                marker.setPosition(pickedLatLng);
                locations.set(0, marker);
                refreshLocationsList();
            }
        }

        // On success the start marker is drawn and the locate image switches to the end icon for
        // the next picks. The first and fourth address entries are shown as governorate and
        // street. A null or empty result only shows a toast.
        String[] address = GeoUtils.reverseGeocode(context, pickedLatLng);
        if (address != null && address.length != 0) {
            startMarkerImage.setAlpha(1.0f);
            dividerView.setAlpha(1.0f);
            fromGovernorate.setAlpha(1.0f);
            fromStreet.setAlpha(1.0f);
            locateMarker = map.addMarker(GeoUtils.createMarkerOptions(pickedLatLng, GeoUtils.createIconDescriptor(R.drawable.locate_marker_start)));
            locateMarkerImage.setImageResource(R.drawable.locate_marker_end);
            boundsBuilder.include(pickedLatLng);
            routeListener.onAddressResolved(address[0], address[3]);
        } else {
            ToastUtils.showToast(context, context.getResources().getString(R.string.something_went_worng));
        }
    }

    private void bindListeners() {
        startButton.setOnClickListener(RouteLocator.this);
    }

    /**
     * Builds a new popup and new locations and routes lists on every call, so points from an
     * earlier popup are not carried over.
     */
    private void inflatePopup() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added to mapView directly, so the map view becomes
        // its parent.
        popupView = layoutInflater.inflate(R.layout.popup_locate_layout, null);

        mapView.addView(popupView);

        popupView.setFocusable(false);

        locationsList = popupView.findViewById(R.id.listOfLocationsRecyclerView);
        locationsList.setLayoutManager(new SpeedyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        cancelImage = popupView.findViewById(R.id.cancelImageView);
        startMarkerImage = popupView.findViewById(R.id.startMarkerImageView);
        dividerView = popupView.findViewById(R.id.dividerView);
        ImageView endMarkerImage = popupView.findViewById(R.id.endMarkerImageView);
        fromGovernorate = popupView.findViewById(R.id.governorateFromTextView);
        fromStreet = popupView.findViewById(R.id.streetFromTextView);
        TextViewRegular toGovernorate = popupView.findViewById(R.id.governorateToTextView);
        TextViewLight toStreet = popupView.findViewById(R.id.streetToTextView);
        distanceText = popupView.findViewById(R.id.distanceTextView);
        durationText = popupView.findViewById(R.id.durationTextView);
        routeInfoLayout = popupView.findViewById(R.id.routeInfoLayout);

        locations = new ArrayList<>();
        routes = new ArrayList<>();

        // The two placeholders are the start slot (type 0) and the end slot (type 2). Both have no
        // position until they are filled.
        locations.add(new MapMarker(0));

        locations.add(new MapMarker(2));

        hideStylingFab();

        routeListener = new RouteListener() {

            @Override
            public void onAddressResolved(String governorate, String street) {
                fromGovernorate.setText(governorate);
                fromStreet.setText(street);
            }

            // Sums every leg: each distance, after AppUtils2.roundTo, is divided by 1000, and each
            // duration by 60. For example, two legs of 1500 and 600 and of 500 and 300, if
            // rounding leaves them unchanged, show "2.00" km and "15" min.
            @Override
            public void onRoutesLoaded(ArrayList<RouteModel> routes) {

                try {

                    routeInfoLayout.setVisibility(View.VISIBLE);

                    Double distance = 0.0;
                    Double duration = 0.0;

                    for (RouteModel route : routes) {
                        Double d = AppUtils2.roundTo(Double.valueOf(route.getDistance()), 2) / 1000.0;
                        Double t = AppUtils2.roundTo(Double.valueOf(route.getDuration()), 2) / 60.0;

                        distance = distance + d;
                        duration = duration + t;

                    }

                    distanceText.setText(String.format(Locale.getDefault(), "%.2f %s", distance, context.getString(R.string.km)));

                    // The minute total is rounded to a whole number before formatting, so 10.4
                    // becomes 10 and 10.5 becomes 11.
                    Long durationInMinutes = Math.round(duration);

                    durationText.setText(String.format(Locale.getDefault(), "%.0f %s", durationInMinutes.doubleValue(), context.getString(R.string.min)));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // At this point the popup has already been added to mapView, so its parent is set. The
        // cancel icon then removes the popup from its parent, and that removal triggers clearRoute
        // through the listener below.
        if ((ViewGroup) popupView.getParent() != null) {
            cancelImage.setOnClickListener(view -> {
                ((ViewGroup) popupView.getParent()).removeView(popupView);
            });

        } else {
            cancelImage.setOnClickListener(view -> {
                onCancelClicked(view);
            });
        }

        // This replaces any hierarchy listener already on the map view. Removing any child of the
        // view, not only the popup, runs clearRoute.
        if ((ViewGroup) popupView.getParent() != null) {
            ((ViewGroup) popupView.getParent()).setOnHierarchyChangeListener(
                    new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                            clearRoute();
                        }
                    });
        }

        // The adapter is built over the new locations list, so later changes to that list show
        // after a refresh.
        setupLocationsList();
    }

    /**
     * Entry point. Each call inflates and adds another popup and resets the bounds builder and
     * the start point, so the next press picks a start again.
     * rootView must contain the locate marker image, the start button and the styling button.
     */
    public void attachMapView(MapView mapView) {

        this.mapView = mapView;

        boundsBuilder = new LatLngBounds.Builder();
        clickCount = 0;
        pickedLatLng = null;

        locateMarkerImage = rootView.findViewById(R.id.locateMarkerImageView);
        startButton = rootView.findViewById(R.id.startButton);
        locateMarkerImage.setVisibility(View.VISIBLE);
        stylingFab = rootView.findViewById(R.id.mapStylingFab);
        bindListeners();
        startLocating();
    }

    /**
     * Only the start button is handled. The first press picks the start, and every later press
     * adds an end point at the camera centre.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.startButton) {

            if (clickCount == 0) {
                showLocationDetails();
                clickCount++;
            } else {
                useCurrentLocation();
            }
        }
    }

    /**
     * Removing the popup from mapView also fires the hierarchy listener, so clearRoute runs as
     * well.
     */
    public void removePopup() {
        mapView.removeView(popupView);
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public void setStateListener(StateListener listener) {
    }

    private interface RouteListener {
        void onAddressResolved(String governorate, String street);

        void onRoutesLoaded(ArrayList<RouteModel> routes);

    }

    public interface StateListener {
    }
}

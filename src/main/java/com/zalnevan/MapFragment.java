/*
 * Shows the user's chosen vehicles as rotated markers on a map, lets them pick vehicles from a
 * grouped checkbox tree in a dialog, and moves the markers as location pushes arrive from a bound
 * service. Setup runs through onCreate (service bind, geofence arguments), then onCreateView
 * (views, two slide panels, slider child fragment, map request), then onMapReady (style, markers,
 * device location). Picking flows from loadVehicles to showVehicleDialog. The dialog's check
 * listener fetches vehicles into checkedItems through loadGroupVehicles or updateGroupVehicles,
 * and its add button runs refreshVehicleList, which rebuilds allVehicles, markerVehicleMap and the
 * camera bounds and then subscribes to live data. Live data goes from handleLocationUpdate to
 * updateVehicleMarker, which swaps one marker, and most methods share allVehicles,
 * markerVehicleMap, selectedVehicleId and the flags needsMarkerRefresh, cameraMoving and
 * searchVisible.
 */
package com.zalnevan;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GroupedVehicleAdapter;
import app.adapters.VehicleSearchAdapter;
import app.data.StringResponseCallback;
import app.data.ApiClient;
import app.data.PreferenceStore;
import app.data.SessionStore;
import app.data.map.GeoFenceOverlay;
import app.data.map.LandmarkOverlay;
import app.data.map.MapStyleController;
import app.data.map.RouteLocator;
import app.data.map.VehicleClusterMarkers;
import app.ui.slider.SlidePanel;
import app.ui.slider.SlidePanelBuilder;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.models.AllVehiclesInHashModel;
import com.models.Item;
import com.models.ListOfVehiclesModel;
import com.lorverel.MultiLevelRecyclerView;
import com.lorverel.node.MultiLevelNode;
import com.saferoad.business.R;
import com.services.SignalRService;
import com.utilities.AppUtils;
import com.utilities.AppUtils2;
import com.utilities.LogUtils;
import com.utilities.ToastUtils;
import com.utilities.ViewAnimations;
import com.views.ConfirmCallback;
import com.views.ConfirmDialog;
import com.views.LoadingDialog;
import com.views.TextViewLight;
import com.views.TextViewRegular;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being a Fragment, the class is its own map LocationSource fed by LocationManager through
 * LocationListener, the map-ready callback, the click handler for every view wired in
 * setClickListeners, and the listener for the slider, geofence list, landmark and map style
 * fragments.
 */
public class MapFragment extends Fragment implements SliderFragment.SliderListener, GeoFenceListFragment.OnGeoFenceSelectedListener, AddLandmarkFragment.OnLandmarkSavedListener, HostFragment.MapStyleListener, OnMapReadyCallback, LocationSource, LocationListener, View.OnClickListener {

    /**
     * Assigned only by newInstance in this class; it holds the latest instance made that way.
     */
    public static MapFragment instance;
    /**
     * Built by setupSlider and setupBottomSheet during bindViews. Being static, each new fragment
     * overwrites them, and many methods call hide or show on them without a null check, so views
     * must be bound before any slider action or marker tap.
     */
    public static SlidePanel sliderBehavior, singleCarSliderBehavior;
    private View fragmentView;
    private MapView mapView;
    /**
     * Only screenWidth has an initializer; captureScreenSize fills both from the window metrics in
     * pixels, and toggleSearch uses screenWidth as the width the search field grows to.
     */
    int screenHeight, screenWidth = 0;
    private Context context;
    private Activity activity;
    private FragmentActivity fragmentActivity;
    private CoordinatorLayout allViewSlideLayout;
    private FrameLayout sliderBgLayout;
    private RelativeLayout moreOptionsLayout, moreOptionsUpLayout, searchFieldLayout, shadowLayout;
    private LinearLayout slideView, singleSlideView, singleCarMoreOptionsLayout;
    private TextViewRegular sliderTitleTextView, singleCarSliderTitleTextView, singleSliderCarSliderTitleTextView, kmTextView,
            sliderUpTitleTextView, timeTextView, addressTextView,
            cardTextView, humanTextView, barCodeTextView, visaTextView, nATextView, offTextView,
            infoTextView, timerTextView, mileageTextView, workingTextView;
    private TextViewLight singleSliderUpTitleTextView, singleCarSliderAddressTextView;
    private VehicleSearchAdapter searchResultsAdapter;
    private RecyclerView searchedCarsList;
    private ImageView sliderArrowImageView, sliderUpArrowImageView, singleSliderUpArrowImageView, singleCarSliderArrowImageView,
            shareLocationImageView, shareLocationSliderImageView;
    private RelativeLayout progressLayout;

    private FloatingActionButton mapStylingFab, searchFab;
    private EditText searchEditText;

    /**
     * True while the search field is open; the live-data callback drops location pushes while it
     * is set, and toggleSearch and clearSearch set it back to false.
     */
    private boolean searchVisible;
    /**
     * Non-null while the route popup from showPlaceSlider exists; handleSliderState,
     * closeInfoSlider and showPlaceSlider remove its popup before dropping the reference.
     */
    private RouteLocator routeLocator;
    /**
     * Null until onMapReady; most map calls assume it is set and rely on their surrounding try
     * blocks when it is not.
     */
    private GoogleMap googleMap;

    /**
     * Applies one live position. Every allVehicles entry with the pushed vehicle id is replaced by
     * a new model holding the new location and the old plate, display name, serial and label, and
     * then the vehicle's marker is removed and redrawn at the new point. Other fields of the old
     * model are not carried over, and if no entry matches, the new wrapper gets a null vehicle.
     */
    private void updateVehicleMarker(Marker marker, AllVehiclesInHashModel.AllVehicleModel.LastLocation location) {
        try {
            if (allVehicles != null && allVehicles.size() > 0) {
                AllVehiclesInHashModel.AllVehicleModel updatedVehicle = null;
                for (int i = 0; i < allVehicles.size(); i++) {
                    if (allVehicles.get(i).getVehicleId().equals(location.getVehicleId())) {
                        // A fresh model instead of a change to the old one, so anything still
                        // holding the old model keeps its previous location.
                        updatedVehicle = new AllVehiclesInHashModel.AllVehicleModel();
                        updatedVehicle.setVehicleId(location.getVehicleId() != null ? location.getVehicleId().intValue() : 0);
                        location.setRecordDateTime(location.getRecordDateTime());
                        updatedVehicle.setLastLocation(location);
                        updatedVehicle.setPlateNumber(allVehicles.get(i).getPlateNumber());
                        updatedVehicle.setDisplayName(allVehicles.get(i).getDisplayName());
                        updatedVehicle.setSerialNumber(allVehicles.get(i).getSerialNumber());
                        updatedVehicle.setLabel(allVehicles.get(i).getLabel());
                        allVehicles.set(i, updatedVehicle);
                    }
                }

                // The old marker key leaves the lookup before the marker itself is removed, so the
                // lookup does not keep a key for the removed marker.
                if (markerVehicleMap != null && markerVehicleMap.size() > 0) {
                    markerVehicleMap.remove(marker);
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    marker.remove();

                    AllVehiclesInHashModel allVehiclesInHashModel = new AllVehiclesInHashModel();
                    allVehiclesInHashModel.setVehicleId(location.getVehicleId());
                    allVehiclesInHashModel.setVehicle(updatedVehicle);

                    Marker newMarker;
                    // Icon choice follows the current selection. With nothing selected (0) or this
                    // vehicle selected, getVehicleIcon is used; with another vehicle selected,
                    // getVehicleMarker is used. For example, selected 12 and pushed 7 gives
                    // getVehicleMarker, while selected 7 and pushed 7 gives getVehicleIcon, which
                    // matches what refreshMarkers draws.
                    if (selectedVehicleId != location.getVehicleId().intValue()) {
                        if (selectedVehicleId == 0) {
                            // Anchor 0.5, 0.5 centers the icon on the position, the rotation is
                            // the vehicle's heading in degrees, and flat keeps the icon on the map
                            // plane so the heading stays correct when the map rotates.
                            MarkerOptions options = new MarkerOptions();
                            options.position(latLng);
                            options.icon(AppUtils.getVehicleIcon(location.getVehicleStatus()));
                            options.anchor(0.5F, 0.5F);
                            options.rotation((float) location.getDirection());
                            options.flat(true);
                            newMarker = googleMap.addMarker(options);
                        } else {
                            MarkerOptions options = new MarkerOptions();
                            options.position(latLng);
                            options.icon(AppUtils.getVehicleMarker(location.getVehicleStatus()));
                            options.anchor(0.5F, 0.5F);
                            options.rotation((float) location.getDirection());
                            options.flat(true);
                            newMarker = googleMap.addMarker(options);
                        }
                    } else {
                        MarkerOptions options = new MarkerOptions();
                        options.position(latLng);
                        options.icon(AppUtils.getVehicleIcon(location.getVehicleStatus()));
                        options.anchor(0.5F, 0.5F);
                        options.rotation((float) location.getDirection());
                        options.flat(true);
                        newMarker = googleMap.addMarker(options);
                    }

                    allVehiclesInHashModel.setMarker(newMarker);
                    // No tag is set on this marker, unlike in addMarkersToMap; onMarkerClick finds
                    // vehicles through this map, not through tags.
                    markerVehicleMap.put(newMarker, allVehiclesInHashModel);
                    // The next tree confirm starts a new builder before it frames.
                    latLngBoundsBuilder.include(latLng);

                    // keep the camera on the selected vehicle while it moves
                    if (selectedVehicleId == location.getVehicleId().intValue()) {
                        // For the selected vehicle, the info panels are filled again and the
                        // camera follows it at the current zoom.
                        showVehicleInfo(allVehiclesInHashModel);
                        populateVehicleInfo(allVehiclesInHashModel);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                                googleMap.getCameraPosition().zoom));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, for example a null vehicle id on the pushed location, ends the update
            // without a message.
            e.getMessage();
        }
    }

    /**
     * Enables or disables both overlays together; each one is skipped while it has not been made
     * yet.
     */
    private void setSlidersEnabled(boolean enabled) {
        setGeofenceEnabled(enabled);
        setLandmarkEnabled(enabled);
    }

    /**
     * Draws a marker for every entry of allVehicles, but only while needsMarkerRefresh is set, and
     * clears that flag at the end. It does not remove existing markers, so callers clear the map
     * and the lookup first. The argument only decides whether the camera then frames the bounds.
     */
    private void addMarkersToMap(boolean update) {
        try {
            if (needsMarkerRefresh) {
                // An empty vehicle list leaves a fresh, empty lookup. The loop below then draws
                // nothing and only the listeners are installed, which is what happens in the first
                // onMapReady.
                if (AppUtils2.isEmptyList(allVehicles)) {
                    markerVehicleMap = new LinkedHashMap<>();
                }

                for (AllVehiclesInHashModel.AllVehicleModel vehicleModel : allVehicles) {
                    AllVehiclesInHashModel allVehiclesInHashModel = new AllVehiclesInHashModel();
                    if (vehicleModel.getVehicleId() != null) {
                        allVehiclesInHashModel.setVehicleId(vehicleModel.getVehicleId());
                    }

                    allVehiclesInHashModel.setVehicle(vehicleModel);

                    // Each vehicle needs a last location. A null one throws, the catch ends the
                    // method, later vehicles stay undrawn and needsMarkerRefresh stays true.
                    LatLng latLng = new LatLng(vehicleModel.getLastLocation().getLatitude(), vehicleModel.getLastLocation().getLongitude());

                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.icon(AppUtils.getVehicleIcon(vehicleModel.getLastLocation().getVehicleStatus()));
                    options.anchor(0.5F, 0.5F);
                    options.rotation((float) vehicleModel.getLastLocation().getDirection());
                    options.flat(true);

                    Marker marker = googleMap.addMarker(options);
                    // The tag is the vehicle model; this is the only path in the class that tags a
                    // marker.
                    marker.setTag(vehicleModel);

                    allVehiclesInHashModel.setMarker(marker);

                    // Keys are the Marker objects themselves, so a lookup only succeeds for the
                    // exact marker drawn here.
                    markerVehicleMap.put(marker, allVehiclesInHashModel);

                    latLngBoundsBuilder.include(latLng);
                }

                // cameraMoving is read by startSignalRListener. onCameraIdle here clears it, and the next
                // listener sets it only for reason 1, so live updates pause while the user drags
                // the map.
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        cameraMoving = false;
                    }
                });

                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        // 1: the camera was moved by a user gesture
                        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            cameraMoving = true;
                        }
                    }
                });

                // Setting the listener again replaces the one from an earlier draw.
                googleMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));

                // Framing needs both the flag and a first vehicle with a location.
                // refreshVehicleList passes true; onMapReady and the route confirm pass false.
                if (update && googleMap != null) {
                    if (allVehicles != null && allVehicles.size() > 0 && allVehicles.get(0) != null && allVehicles.get(0).getLastLocation() != null) {
                        zoomToBounds();
                    }
                }

                // Cleared only after a full pass, so a later call does nothing until
                // refreshVehicleList or the route confirm sets the flag again.
                needsMarkerRefresh = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGeofenceEnabled(boolean enabled) {
        if (geoFenceOverlay != null) {
            geoFenceOverlay.setEnabled(enabled);
        }
    }

    private int zoomLevel;

    /**
     * zoomLevel becomes the camera position's zoom minus 2.0 when sliderShown is true, and plus 2.0
     * otherwise; sliderShown flips each call. The cast truncates: a value of 14.7 gives 12 or 16,
     * so two calls in a row can drift from the starting value.
     */
    private void toggleZoom() {
        try {
            if (sliderShown) {
                zoomLevel = (int) (googleMap.getCameraPosition().zoom - 2.0F);
                sliderShown = false;
            } else {
                zoomLevel = (int) (googleMap.getCameraPosition().zoom + 2.0F);
                sliderShown = true;
            }

            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLandmarkEnabled(boolean enabled) {
        if (landmarkOverlay != null) {
            landmarkOverlay.setEnabled(enabled);
        }
    }

    /**
     * Zero means no vehicle is selected, which makes updateVehicleMarker give every vehicle the
     * normal icon. The options bars are swapped only when the single-vehicle bar is showing.
     */
    private void resetSelection() {
        try {
            selectedVehicleId = 0;

            if (singleCarMoreOptionsLayout.getVisibility() == View.VISIBLE) {
                setMoreOptionsVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the view's background between two colors over 400 ms. ArgbEvaluator blends alpha, red,
     * green and blue separately, so a fade from transparent to dark passes through partly
     * transparent shades.
     */
    private void animateBackgroundColor(final View view, int startColor, int endColor) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);

        colorAnimation.setDuration(400L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
    }

    /**
     * Builds a map search link with the coordinates as the query and offers it as plain text
     * through the system share chooser. Double concatenation always uses a dot, so 24.7 and 46.6
     * become 24.7,46.6 in every locale.
     */
    private void shareLocation(double latitude, double longitude) {
        String locationUrl = "https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here is my location");
        intent.putExtra(Intent.EXTRA_TEXT, locationUrl);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Animates the view's layout width from its current measured width to newWidth over 400 ms by
     * writing layoutParams.width on each frame. toggleSearch and clearSearch pass 0 to collapse
     * the search field and screenWidth to open it.
     */
    private void animateWidth(View v, int newWidth) {
        ValueAnimator mAnimator = ValueAnimator.ofInt(v.getMeasuredWidth(), newWidth);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = val;
                v.setLayoutParams(layoutParams);
            }
        });

        mAnimator.setDuration(400L);
        mAnimator.start();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout when there are no vehicles
     * to search.
     */
    private void updateSearchFab() {
        if (allVehicles != null && allVehicles.size() > 0) {
            searchFab.setVisibility(View.VISIBLE);
        } else {
            searchFab.setVisibility(View.INVISIBLE);
        }
    }

    private void resetSearchState() {
    }

    /**
     * Opens or shuts the search field. Closing also clears the text, which fires the watcher and
     * so resets the result list to an empty adapter with zero margins. Opening focuses the field
     * before the width animation and asks for the keyboard through runOnUiThread.
     */
    private void toggleSearch() {
        try {
            if (searchVisible) {
                // requireNonNull turns a null getActivity() into an exception that the catch swallows,
                // leaving searchVisible unchanged.
                AppUtils2.hideKeyboard(Objects.requireNonNull(getActivity()));
                searchVisible = false;
                searchEditText.getText().clear();
                shadowLayout.setVisibility(View.GONE);
                animateBackgroundColor(shadowLayout, context.getResources().getColor(R.color.trans_black), context.getResources().getColor(R.color.transparent));
                animateWidth(searchFieldLayout, 0);
            } else {
                shadowLayout.setVisibility(View.VISIBLE);
                searchVisible = true;
                searchEditText.requestFocus();
                animateBackgroundColor(shadowLayout, context.getResources().getColor(R.color.transparent), context.getResources().getColor(R.color.trans_black));
                animateWidth(searchFieldLayout, screenWidth);
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils2.showKeyboard(Objects.requireNonNull(getActivity()));
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The tree JSON is kept in SessionStore's token slot. The first call fetches and stores it,
     * and later calls reuse the stored text without a network call. In both cases
     * showVehicleDialog hides the loading dialog shown here.
     */
    private void loadVehicles() {
        if (SessionStore.getInstance().getToken() == null) {
            LoadingDialog.show(activity);
            ApiClient.fetchVehicleTree(new StringResponseCallback() {
                @Override
                public void onError(int code, String error) {
                    LoadingDialog.hide();
                    Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(int code, String response) {
                    try {
                        if (response != null) {
                            SessionStore.getInstance().setToken(response);
                        }
                        // A null response is passed on as well; showVehicleDialog only parses its
                        // argument while the tree has not been built.
                        showVehicleDialog(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showVehicleDialog(SessionStore.getInstance().getToken());
        }
    }

    /**
     * Kept so that unbindSignalRService can also stop the service it started.
     */
    private Intent serviceIntent;

    /**
     * BIND_AUTO_CREATE starts the service if needed, and the binder arrives in serviceConnection.
     * onCreate and every onResume call this method, and the bound flag is set only in
     * onServiceConnected.
     */
    private void bindSignalRService() {
        serviceIntent = new Intent();
        serviceIntent.setClass(context, SignalRService.class);
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Matches a case-insensitive substring against each vehicle's label, lowercased in the default
     * locale; a term of ab matches a label of Truck AB-1. A null label throws, and the catch
     * returns only the matches found before it.
     */
    private ArrayList<AllVehiclesInHashModel.AllVehicleModel> filterVehicles(String searchTerm, ArrayList<AllVehiclesInHashModel.AllVehicleModel> vehicles) {
        ArrayList<AllVehiclesInHashModel.AllVehicleModel> filteredVehicles = new ArrayList<>();
        try {
            for (AllVehiclesInHashModel.AllVehicleModel vehicle : vehicles) {
                if (vehicle.getLabel().toLowerCase().contains(searchTerm.toLowerCase())) {
                    filteredVehicles.add(vehicle);
                } else {
                    Log.e("s", "s");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filteredVehicles;
    }

    /**
     * serviceBound guards the unbind, so the calls from onPause and onStop together unbind once
     * per binding. The service is also told to stop with the intent saved at bind time.
     */
    private void unbindSignalRService() {
        if (serviceBound) {
            activity.unbindService(serviceConnection);
            if (serviceIntent != null) {
                signalRService.stopService(serviceIntent);
            }
            serviceBound = false;
        }
    }

    /**
     * Set from the binder in the connection callbacks; startSignalRListener subscribes only while
     * serviceBound is true.
     */
    private SignalRService signalRService;
    private boolean serviceBound = false;

    /**
     * Walks the tree depth first, children before their parent. It sets every node's selected flag
     * to checked and its partial flag to the third argument. Each node with children appends those
     * children to checkedVehicleItems, so for a group G1 holding V1 and V2, the list grows by V1
     * and V2 after G1 is marked. Nothing is collected while checkedVehicleItems is null, and every
     * node must be an Item.
     */
    private void setChildrenState(List<MultiLevelNode> rootItem, boolean checked, boolean selected) {
        try {
            for (int i = 0; i < rootItem.size(); i++) {
                if (rootItem.get(i).getChildren() != null && rootItem.get(i).getChildren().size() > 0) {
                    setChildrenState(rootItem.get(i).getChildren(), checked, selected);
                }

                ((Item) rootItem.get(i)).setSelected(checked);
                ((Item) rootItem.get(i)).setPartiallySelected(selected);

                List<MultiLevelNode> childItems = ((Item) rootItem.get(i)).getChildren();
                if (childItems != null && childItems.size() > 0) {
                    if (checkedVehicleItems != null) {
                        checkedVehicleItems.addAll((Collection<? extends Item>) (Collection) childItems);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Handles unchecking a row other than the root, and matches rows by title throughout. For a
     * grope row, it unchecks the group's vehicles, removes them from checkedItems and recounts the
     * root. For a vehicle row, it puts the row object back into the list, recomputes its parent
     * group, recounts the root, removes the row from checkedItems and swaps it into the parent's
     * children.
     */
    private void updateCheckedItems(Item item, List<Item> items, String type) {
        try {
            if (item != null && type.equalsIgnoreCase("grope")) {
                if (item.getChildren() != null) {
                    List<MultiLevelNode> childs = item.getChildren();
                    for (int c = 0; c < childs.size(); c++) {
                        ((Item) childs.get(c)).setSelected(false);
                    }
                    // childItems gets a new list holding the same child objects, and the title
                    // loop below puts those objects into the flat list.
                    List childNew = new ArrayList<>(childs);
                    item.setChildItems(childNew);
                    item.addChildren(childNew);
                    item.setChildItems(childNew);

                    for (int c = 0; c < item.getChildItems().size(); c++) {
                        for (int j = 0; j < items.size(); j++) {
                            if (item.getChildItems().get(c).getTitle().equalsIgnoreCase(items.get(j).getTitle())) {
                                items.set(j, item.getChildItems().get(c));
                            }
                        }
                    }
                }

                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    List<MultiLevelNode> vech = item.getChildren();
                    for (int g = 0; g < vech.size(); g++) {
                        // Drops from checkedItems every entry whose title matches one of the
                        // group's vehicles, comparing titles without regard to case.
                        for (int s = 0; s < checkedItems.size(); s++) {
                            if (((Item) vech.get(g)).getTitle().equalsIgnoreCase(checkedItems.get(s).getTitle())) {
                                checkedItems.remove(s);
                            }
                        }
                    }
                }

                if (items == null) {
                    return;
                }

                // Sets the root's state from the other rows. With the root plus 3 rows, 3 selected
                // checks the root, 1 or 2 makes it partial, and 0 clears it. A list holding only
                // the root always clears it.
                int count = 0;

                for (int k = 1; k < items.size(); k++) {
                    if (items.get(k).isSelected()) {
                        count++;
                    }
                }

                // the root item at index 0 is not counted
                if (count > 0 && count == items.size() - 1) {
                    items.get(0).setPartiallySelected(false);
                    items.get(0).setSelected(true);
                } else if (count > 0) {
                    items.get(0).setPartiallySelected(true);
                    items.get(0).setSelected(false);
                } else {
                    items.get(0).setPartiallySelected(false);
                    items.get(0).setSelected(false);
                }
                vehicleTreeAdapter.notifyDataSetChanged();
            } else if (type.equalsIgnoreCase("vehicle")) {
                // The clicked row object replaces every flat entry with the same title, so the
                // list reflects its new state.
                for (int t = 0; t < items.size(); t++) {
                    if (item != null && item.getTitle().equalsIgnoreCase(items.get(t).getTitle())) {
                        items.set(t, item);
                    }
                }

                // Recomputes the parent group's flags in the flat list. Any selected sibling marks
                // the group partial and sets siblingSelected, which blocks the clearing branch. The
                // group is cleared only when the last sibling is reached with none selected.
                boolean siblingSelected = false;
                for (int s = 0; s < items.size(); s++) {
                    if (item != null) {
                        if (item.getParent() != null && item.getParent().getTitle() != null && item.getParent().getTitle().equalsIgnoreCase(items.get(s).getTitle())) {
                            if (item.getParent().getChildItems() != null && item.getParent().getChildItems().size() > 0) {
                                List<Item> check = item.getParent().getChildItems();
                                // Example with parent G1 holding V1 and V2. If V1 is unselected
                                // and V2 selected, G1 turns partial at V2. If both are unselected,
                                // G1 is cleared when the last child, V2, is checked. If V1 is
                                // selected and V2 unselected, G1 stays partial because
                                // siblingSelected is already true.
                                for (int l = 0; l < check.size(); l++) {
                                    for (int j = 0; j < items.size(); j++) {
                                        if (check.get(l).getTitle().equalsIgnoreCase(items.get(j).getTitle())) {
                                            if (items.get(j).isSelected()) {
                                                if (items.get(j).getParent().getTitle().equalsIgnoreCase(items.get(s).getTitle())) {
                                                    items.get(s).setSelected(false);
                                                    items.get(s).setPartiallySelected(true);
                                                }
                                                siblingSelected = true;
                                            } else {
                                                if (!siblingSelected) {
                                                    if (l == (item.getParent().getChildItems().size() - 1)) {
                                                        if (items.get(j).getParent().getTitle().equalsIgnoreCase(items.get(s).getTitle())) {
                                                            items.get(s).setSelected(false);
                                                            items.get(s).setPartiallySelected(false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }

                // Same root recount as on the group path, now after the parent group has changed.
                int selectedCount = 0;
                for (int j = 1; j < items.size(); j++) {
                    if (items.get(j).isSelected()) {
                        selectedCount++;
                    }
                }

                // the root item at index 0 is not counted
                if (selectedCount > 0 && selectedCount == items.size() - 1) {
                    items.get(0).setPartiallySelected(false);
                    items.get(0).setSelected(true);
                } else if (selectedCount > 0) {
                    items.get(0).setPartiallySelected(true);
                    items.get(0).setSelected(false);
                } else {
                    items.get(0).setPartiallySelected(false);
                    items.get(0).setSelected(false);
                }

                // Removes the unchecked vehicle from checkedItems by title.
                for (int a = 0; a < checkedItems.size(); a++) {
                    if (item != null) {
                        if (item.getTitle().equalsIgnoreCase(checkedItems.get(a).getTitle())) {
                            checkedItems.remove(a);
                        }
                    }
                }

                // Puts the row object into its parent group's children list as well, so the tree
                // and the flat list show the same object.
                if (item != null && item.getParent() != null) {
                    for (int v = 0; v < items.size(); v++) {
                        if (item.getParent().getTitle().equalsIgnoreCase(items.get(v).getTitle())) {
                            if (items.get(v) != null && items.get(v).getChildren() != null && items.get(v).getChildren().size() > 0) {
                                for (int e = 0; e < items.get(v).getChildren().size(); e++) {
                                    List<MultiLevelNode> childitems = items.get(v).getChildren();
                                    if (item.getTitle().equalsIgnoreCase(((Item) childitems.get(e)).getTitle())) {
                                        childitems.set(e, item);
                                    }
                                }
                            }
                        }
                    }
                }
                vehicleTreeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * runOnUiThread runs at once when it is already on the UI thread, as in onCreateView, so
     * screenWidth is set before any search toggle.
     */
    private void captureScreenSize() {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
            }
        });
    }

    /**
     * Exactly one of the two options bars is visible after each call.
     */
    private void setMoreOptionsVisible(boolean visible) {
        if (visible) {
            singleCarMoreOptionsLayout.setVisibility(View.VISIBLE);
            moreOptionsLayout.setVisibility(View.GONE);
        } else {
            singleCarMoreOptionsLayout.setVisibility(View.GONE);
            moreOptionsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onMarkerDeselected() {
    }

    /**
     * Builds a new result adapter on every edit. A non-empty term lists allVehicles filtered by
     * label with margins of 80 bottom and 30 top, and an empty term shows an empty list with zero
     * margins. With a non-empty term and no vehicles, the previous adapter stays. Tapping a result
     * goes to selectVehicle.
     */
    private void filterSearchResults(String key) {
        try {
            if (key.length() > 0) {
                if (allVehicles != null && allVehicles.size() > 0) {
                    setListMargins(80, 30);
                    searchResultsAdapter = new VehicleSearchAdapter(activity, filterVehicles(key, allVehicles), new VehicleSearchAdapter.OnVehicleClickListener() {
                        @Override
                        public void onVehicleClick(int position, AllVehiclesInHashModel.AllVehicleModel vehicle) {
                            selectVehicle(vehicle);
                        }
                    });
                    searchedCarsList.setAdapter(searchResultsAdapter);
                }
            } else {
                setListMargins(0, 0);
                searchResultsAdapter = new VehicleSearchAdapter(activity, new ArrayList<AllVehiclesInHashModel.AllVehicleModel>(), new VehicleSearchAdapter.OnVehicleClickListener() {
                    @Override
                    public void onVehicleClick(int position, AllVehiclesInHashModel.AllVehicleModel vehicle) {
                        selectVehicle(vehicle);
                    }
                });

                searchedCarsList.setAdapter(searchResultsAdapter);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Every view here reports to onClick. Six of them have no case there: the search field layout,
     * the two options layouts, the slider background and two title views. A tap on one of these is
     * taken by the view and does nothing else.
     */
    private void setClickListeners() {
        searchFieldLayout.setOnClickListener(this);
        mapStylingFab.setOnClickListener(this);
        searchFab.setOnClickListener(this);
        moreOptionsLayout.setOnClickListener(this);
        singleCarMoreOptionsLayout.setOnClickListener(this);
        sliderTitleTextView.setOnClickListener(this);
        singleCarSliderTitleTextView.setOnClickListener(this);
        sliderArrowImageView.setOnClickListener(this);
        singleSliderUpArrowImageView.setOnClickListener(this);
        singleCarSliderArrowImageView.setOnClickListener(this);
        sliderBgLayout.setOnClickListener(this);
        moreOptionsUpLayout.setOnClickListener(this);
        sliderUpArrowImageView.setOnClickListener(this);
        sliderUpTitleTextView.setOnClickListener(this);
        shadowLayout.setOnClickListener(this);
    }

    /**
     * afterTextChanged runs for typed and programmatic edits alike, including the clears in
     * toggleSearch and clearSearch.
     */
    private void addSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterSearchResults(editable.toString());
            }
        });
    }

    /**
     * Looks up every view from fragmentView, so it must run after inflation and before
     * setClickListeners or anything else that touches a view. It also builds both slide panels and
     * adds the slider child fragment.
     */
    private void bindViews() {
        searchFieldLayout = fragmentView.findViewById(R.id.searchFieldRelativeLayout);
        shadowLayout = fragmentView.findViewById(R.id.shadowRelativeLayout);
        searchEditText = fragmentView.findViewById(R.id.searchMapEditText);
        searchedCarsList = fragmentView.findViewById(R.id.listOfSearchedCars);
        // The layout manager is set once here; filterSearchResults only swaps adapters.
        searchedCarsList.setLayoutManager(new LinearLayoutManager(activity));

        mapStylingFab = fragmentView.findViewById(R.id.mapStylingFab);
        searchFab = fragmentView.findViewById(R.id.searchFab);

        // Hidden until updateSearchFab finds vehicles.
        searchFab.setVisibility(View.INVISIBLE);

        mapView = fragmentView.findViewById(R.id.mapView);
        slideView = fragmentView.findViewById(R.id.slideView);
        singleSlideView = fragmentView.findViewById(R.id.singleSlideView);
        sliderBgLayout = fragmentView.findViewById(R.id.sliderBgLayout);
        allViewSlideLayout = fragmentView.findViewById(R.id.allViewSlideLayout);
        moreOptionsLayout = fragmentView.findViewById(R.id.moreOptionsLayout);
        singleCarMoreOptionsLayout = fragmentView.findViewById(R.id.singleCarMoreOptionsLayout);
        sliderTitleTextView = fragmentView.findViewById(R.id.sliderTitleTextView);
        singleCarSliderTitleTextView = fragmentView.findViewById(R.id.singleCarSliderTitleTextView);
        singleSliderCarSliderTitleTextView = fragmentView.findViewById(R.id.singleSliderCarSliderTitleTextView);
        singleCarSliderAddressTextView = fragmentView.findViewById(R.id.singleCarSliderAddressTextView);
        kmTextView = fragmentView.findViewById(R.id.kmTextView);
        singleSliderUpTitleTextView = fragmentView.findViewById(R.id.singleSliderUpTitleTextView);
        sliderArrowImageView = fragmentView.findViewById(R.id.sliderArrowImageView);
        singleSliderUpArrowImageView = fragmentView.findViewById(R.id.singleSliderUpArrowImageView);
        moreOptionsUpLayout = fragmentView.findViewById(R.id.moreOptionsUpLayout);
        sliderUpTitleTextView = fragmentView.findViewById(R.id.sliderUpTitleTextView);
        timeTextView = fragmentView.findViewById(R.id.timeTextView);
        addressTextView = fragmentView.findViewById(R.id.addressTextView);
        cardTextView = fragmentView.findViewById(R.id.cardTextView);
        humanTextView = fragmentView.findViewById(R.id.humanTextView);
        barCodeTextView = fragmentView.findViewById(R.id.barCodeTextView);
        visaTextView = fragmentView.findViewById(R.id.visaTextView);
        nATextView = fragmentView.findViewById(R.id.nATextView);
        offTextView = fragmentView.findViewById(R.id.offTextView);
        infoTextView = fragmentView.findViewById(R.id.infoTextView);
        timerTextView = fragmentView.findViewById(R.id.timerTextView);
        mileageTextView = fragmentView.findViewById(R.id.mileageTextView);
        workingTextView = fragmentView.findViewById(R.id.workingTextView);
        sliderUpArrowImageView = fragmentView.findViewById(R.id.sliderUpArrowImageView);
        singleCarSliderArrowImageView = fragmentView.findViewById(R.id.singleCarSliderArrowImageView);
        progressLayout = fragmentView.findViewById(R.id.progressRelativeLayout);
        shareLocationImageView = fragmentView.findViewById(R.id.shareLocationImageView);
        shareLocationSliderImageView = fragmentView.findViewById(R.id.shareLocationSliderImageView);

        // Z order from the top is progress 8, search button 6, search field 5, shadow 4, slide
        // layout 3, slider background 2, style button 1 and map 0. So the shadow dims the map and
        // the sliders while the search field and its button stay above it.
        mapView.setZ(0f); // map view
        searchFieldLayout.setZ(5f);
        shadowLayout.setZ(4f);
        mapStylingFab.setZ(1f);
        searchFab.setZ(6f);
        sliderBgLayout.setZ(2f);
        allViewSlideLayout.setZ(3f);
        progressLayout.setZ(8f);

        setupSlider();
        setupBottomSheet();
        showSliderFragment();
    }

    /**
     * Built once by showVehicleDialog and shared with rootItems. The listener code reads index 0
     * as the synthetic root and the other indices as tree rows.
     */
    private List<Item> vehicleTreeItems;
    private MultiLevelRecyclerView vehicleTreeView;
    /**
     * vehicleDialog and vehicleTreeAdapter are made on the first showVehicleDialog and reused
     * after that, so checked states survive reopening the dialog.
     */
    private Dialog vehicleDialog;
    private GroupedVehicleAdapter vehicleTreeAdapter;
    /**
     * 0 means no selection. Otherwise it holds the id whose marker keeps getVehicleIcon while
     * other vehicles get getVehicleMarker; refreshMarkers writes it and resetSelection clears it.
     */
    private int selectedVehicleId;
    /**
     * Flipped only by toggleZoom, to decide whether the next zoom change goes in or out.
     */
    private boolean sliderShown = false;

    /**
     * Runs when a row other than the root is checked. It fetches the vehicles for the row's title,
     * merges them into the flat list by title, updates the parent group and the root, and adds the
     * selected vehicle rows to checkedItems. The loading dialog is hidden before parsing, so a
     * parse failure only prints its trace.
     */
    private void updateGroupVehicles(Item item, List<Item> items, int postion, String type) {
        LoadingDialog.show(activity);

        ApiClient.fetchGroupVehicles(item.getTitle(), new StringResponseCallback() {
            @Override
            public void onError(int code, String error) {
                try {
                    LoadingDialog.hide();
                    Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.hide();
                try {
                    // Arrays.asList gives a fixed-size list backed by the parsed array, so set
                    // works on it and add does not. Every fetched item takes the clicked row's
                    // level.
                    List<Item> vehicleSubChilds = Arrays.asList(new Gson().fromJson(response, Item[].class));

                    for (int s = 0; s < vehicleSubChilds.size(); s++) {
                        vehicleSubChilds.get(s).setLevel(item.getLevel());
                    }

                    Item postionItems = items.get(postion);

                    if (postionItems != null && postionItems.getChildren() != null && type.equalsIgnoreCase("grope")) {
                        List<MultiLevelNode> cData = postionItems.getChildren();
                        // Display fields are copied by position only when the counts agree. For a
                        // group with 3 children and 3 fetched items, item 0 takes child 0's title,
                        // subtitle, selection and expansion, and so on. With 2 fetched and 3
                        // children, nothing is copied.
                        if (cData.size() == vehicleSubChilds.size()) {
                            for (int s = 0; s < vehicleSubChilds.size(); s++) {
                                vehicleSubChilds.get(s).setSubtitle(((Item) cData.get(s)).getSubtitle());
                                vehicleSubChilds.get(s).setTitle(((Item) cData.get(s)).getTitle());
                                vehicleSubChilds.get(s).setSelected(((Item) cData.get(s)).isSelected());
                                vehicleSubChilds.get(s).setExpanded2(((Item) cData.get(s)).isExpanded2());
                                vehicleSubChilds.get(s).setParent(item);
                            }
                        }
                    } else if (postionItems != null && type.equalsIgnoreCase("vehicle")) {
                        // For a vehicle row, only the first fetched item takes over the row's
                        // display fields and state.
                        if (vehicleSubChilds.size() > 0) {
                            vehicleSubChilds.get(0).setSubtitle(postionItems.getSubtitle());
                            vehicleSubChilds.get(0).setTitle(postionItems.getTitle());
                            vehicleSubChilds.get(0).setSelected(postionItems.isSelected());
                            vehicleSubChilds.get(0).setExpanded2(postionItems.isExpanded2());
                        }
                    }

                    // apply the clicked item's checked state to the loaded children
                    if (type.equalsIgnoreCase("grope")) {
                        if (item.isSelected()) {
                            for (int q = 0; q < vehicleSubChilds.size(); q++) {
                                vehicleSubChilds.get(q).setSelected(true);
                            }
                        } else {
                            for (int q = 0; q < vehicleSubChilds.size(); q++) {
                                vehicleSubChilds.get(q).setSelected(false);
                            }
                        }

                    } else {
                        if (vehicleSubChilds.size() > 0) {
                            if (item.isSelected()) {
                                vehicleSubChilds.get(0).setSelected(true);
                            } else {
                                vehicleSubChilds.get(0).setSelected(false);
                                item.setPartiallySelected(true);
                            }
                        }
                    }

                    // The fetched items become the group's children and childItems; postionItems
                    // and items.get(postion) are the same object here.
                    if (postionItems != null && postionItems.getChildren() != null && type.equalsIgnoreCase("grope")) {
                        postionItems.addChildren((List) vehicleSubChilds);
                        List childNew = new ArrayList<>(vehicleSubChilds);
                        postionItems.setChildItems(childNew);
                        items.get(postion).setChildItems(childNew);
                        items.get(postion).addChildren((List) vehicleSubChilds);
                    }

                    // Each fetched item replaces the flat entry with the same title and keeps that
                    // entry's parent when it has one.
                    for (int j = 0; j < vehicleSubChilds.size(); j++) {
                        for (int y = 0; y < items.size(); y++) {
                            if (vehicleSubChilds.get(j).getTitle().equalsIgnoreCase(items.get(y).getTitle())) {
                                if (items.get(y).getParent() != null) {
                                    vehicleSubChilds.get(j).setParent(items.get(y).getParent());
                                }
                                items.set(y, vehicleSubChilds.get(j));
                            }
                        }
                    }

                    // Recounts the clicked vehicle's parent. With 3 child rows, 3 selected checks
                    // the parent, 1 or 2 makes it partial, and 0 clears it. The result goes both
                    // to the parent object and to every flat entry carrying the parent's title,
                    // which need not be the same object.
                    if (type.equalsIgnoreCase("vehicle")) {
                        if (item.getParent() != null) {
                            for (int n = 0; n < items.size(); n++) {
                                if (item.getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                                    if (item.getParent() != null) {
                                        if (item.getParent().getChildItems() != null && item.getParent().getChildItems().size() > 0) {
                                            List<Item> checkVehicles = item.getParent().getChildItems();

                                            int count = 0;
                                            for (int g = 0; g < checkVehicles.size(); g++) {
                                                for (int m = 0; m < items.size(); m++) {
                                                    if (checkVehicles.get(g).getTitle().equalsIgnoreCase(items.get(m).getTitle())) {
                                                        if (items.get(m).isSelected()) {
                                                            count++;
                                                        }
                                                    }
                                                }
                                            }

                                            if (count == item.getParent().getChildItems().size()) {
                                                item.getParent().setPartiallySelected(false);
                                                item.getParent().setSelected(true);

                                                for (Item childT : items) {
                                                    if (item.getParent().getTitle().equalsIgnoreCase(childT.getTitle())) {
                                                        childT.setPartiallySelected(false);
                                                        childT.setSelected(true);
                                                    }
                                                }
                                            } else if (count > 0) {
                                                item.getParent().setPartiallySelected(true);
                                                item.getParent().setSelected(false);
                                                for (Item childT : items) {
                                                    if (item.getParent().getTitle().equalsIgnoreCase(childT.getTitle())) {
                                                        childT.setPartiallySelected(true);
                                                        childT.setSelected(false);
                                                    }
                                                }
                                            } else {
                                                item.getParent().setPartiallySelected(false);
                                                item.getParent().setSelected(false);
                                                for (Item childT : items) {
                                                    if (item.getParent().getTitle().equalsIgnoreCase(childT.getTitle())) {
                                                        childT.setPartiallySelected(false);
                                                        childT.setSelected(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (type.equalsIgnoreCase("grope")) {
                        // A checked group stops being partial, both on the row and on any flat
                        // entry with its title.
                        if (item.isPartiallySelected()) {
                            item.setPartiallySelected(false);

                            for (int n = 0; n < items.size(); n++) {
                                if (item.getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                                    items.get(n).setPartiallySelected(false);
                                }
                            }
                        }
                    }

                    // allSelected is true only when every entry after the root is selected. If the
                    // list holds only the root, the loop never runs and the root is marked
                    // partial.
                    boolean allSelected = false;
                    for (int k = 1; k < items.size(); k++) {
                        if (!items.get(k).isSelected()) {
                            allSelected = false;
                            break;
                        }
                        allSelected = true;
                    }

                    if (allSelected) {
                        items.get(0).setPartiallySelected(false);
                        items.get(0).setSelected(true);
                    } else {
                        items.get(0).setPartiallySelected(true);
                        items.get(0).setSelected(false);
                    }
                    // Only rows whose title starts with V, the vehicle rows, enter checkedItems;
                    // group rows do not.
                    for (int k = 0; k < vehicleSubChilds.size(); k++) {
                        if (vehicleSubChilds.get(k).isSelected()) {
                            if (vehicleSubChilds.get(k).getTitle().substring(0, 1).equalsIgnoreCase("V")) {
                                checkedItems.add(vehicleSubChilds.get(k));
                            }
                        }
                    }
                    // drop duplicates by vehicle id
                    Map<String, Item> itemMap = new HashMap<>();
                    for (Item checkedItem : checkedItems) {
                        if (checkedItem != null && checkedItem.getVehicleId() != null) {
                            itemMap.put(String.valueOf(checkedItem.getVehicleId()), checkedItem);
                        }
                    }
                    // After this, checkedItems follows HashMap order rather than response order,
                    // keeps the last entry for each vehicle id, and loses entries without an id.
                    checkedItems.clear();
                    checkedItems.addAll(itemMap.values());
                    vehicleTreeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles checking the root (position 0). It fetches the vehicles for the root's title and
     * marks the whole tree checked. Which path runs depends on root.isExpanded(). Both paths fill
     * checkedItems with the fetched vehicles.
     */
    private void loadGroupVehicles(Item root, List<Item> vSub) {
        LoadingDialog.show(activity);
        ApiClient.fetchGroupVehicles(root.getTitle(), new StringResponseCallback() {
            @Override
            public void onError(int code, String error) {
                try {
                    LoadingDialog.hide();
                    Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int code, String response) {
                // The expanded path does its work inside runOnUiThread and hides the loading
                // dialog at the end of that work. The other path works directly in the callback
                // and hides the dialog after its try block.
                if (root.isExpanded()) {
                    try {
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Item> vehicleSubChilds = Arrays.asList(new Gson().fromJson(response, Item[].class));

                                // Response items are keyed by vehicle id as text, so they can be
                                // found from the id part of a row title; items without an id are
                                // left out.
                                Map<String, Item> hashMap = new HashMap<>();

                                try {
                                    for (Item singleItem : vehicleSubChilds) {
                                        if (singleItem != null && singleItem.getVehicleId() != null) {
                                            hashMap.put(String.valueOf(singleItem.getVehicleId()), singleItem);
                                        }
                                    }

                                    for (Item item : vSub) {
                                        String str = item.getTitle();
                                        String name = str.substring(0, 1);
                                        if (name.equalsIgnoreCase("V")) {
                                            // Vehicle titles carry a two-character prefix before
                                            // the id, so substring(2) must equal the id as text.
                                            // An id that is not in the response gives null here,
                                            // and that entry is skipped.
                                            Item singleItem = hashMap.get(str.substring(2, str.length()));
                                            if (singleItem == null) continue;
                                            singleItem.setLevel(item.getLevel());
                                            singleItem.setSelected(item.isSelected());
                                            singleItem.setExpanded2(item.isExpanded2());
                                            singleItem.setTitle(item.getTitle());
                                            singleItem.setSubtitle(item.getSubtitle());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                                // Holds one entry per vehicle id; if the response repeats an id,
                                // the last one wins.
                                List<Item> collection = new ArrayList<>(hashMap.values());

                                // Runs for each group row that is not expanded. The whole subtree
                                // is marked checked, which also appends its nested children to
                                // checkedVehicleItems when that list exists. Response items then
                                // take the display fields of the child vehicle rows with the same
                                // id.
                                for (Item itemRoot : vSub) {
                                    String str = itemRoot.getTitle();
                                    String name = str.substring(0, 1);
                                    if (name.equalsIgnoreCase("G") && !itemRoot.isExpanded()) {
                                        setChildrenState(itemRoot.getChildren(), true, false);
                                        for (Item infoData : collection) {
                                            if (itemRoot.getChildren() != null) {
                                                for (int s = 0; s < itemRoot.getChildren().size(); s++) {
                                                    List<MultiLevelNode> subLevelRoot = itemRoot.getChildren();
                                                    Item subItem = (Item) subLevelRoot.get(s);
                                                    String substr = subItem.getTitle();
                                                    String subNamel = substr.substring(0, 1);
                                                    int compareID = infoData.getVehicleId();
                                                    if (subNamel.equalsIgnoreCase("V")) {
                                                        int idS = Integer.valueOf(substr.substring(2, substr.length()));
                                                        if (idS == compareID) {
                                                            infoData.setLevel(subItem.getLevel());
                                                            infoData.setSelected(subItem.isSelected());
                                                            infoData.setExpanded2(subItem.isExpanded2());
                                                            infoData.setTitle(subItem.getTitle());
                                                            infoData.setSubtitle(subItem.getSubtitle());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Vehicles already gathered in checkedVehicleItems pass their
                                // level, state and display fields to the response items with the
                                // same id.
                                if (checkedVehicleItems != null && checkedVehicleItems.size() > 0) {
                                    for (int h = 0; h < collection.size(); h++) {
                                        for (int mn = 0; mn < checkedVehicleItems.size(); mn++) {
                                            String substr = checkedVehicleItems.get(mn).getTitle();
                                            String subNamel = substr.substring(0, 1);
                                            int compareID = collection.get(h).getVehicleId();
                                            if (subNamel.equalsIgnoreCase("V")) {
                                                int idS = Integer.valueOf(substr.substring(2, substr.length()));
                                                if (idS == compareID) {
                                                    collection.get(h).setLevel(checkedVehicleItems.get(mn).getLevel());
                                                    collection.get(h).setSelected(checkedVehicleItems.get(mn).isSelected());
                                                    collection.get(h).setExpanded2(checkedVehicleItems.get(mn).isExpanded2());
                                                    collection.get(h).setTitle(checkedVehicleItems.get(mn).getTitle());
                                                    collection.get(h).setSubtitle(checkedVehicleItems.get(mn).getSubtitle());
                                                }
                                            }
                                        }
                                    }
                                }

                                Map<String, Item> hashMaps = new HashMap<>();
                                for (Item singleItem : collection) {
                                    if (singleItem != null && singleItem.getVehicleId() != null) {
                                        hashMaps.put(String.valueOf(singleItem.getVehicleId()), singleItem);
                                    }
                                }

                                // t tracks the index so that vSub.set replaces the entry being
                                // visited. Each V entry becomes the response object for its id and
                                // keeps the old parent; one the response leaves out stays as it is.
                                int t = 0;
                                for (Item itemRoot : vSub) {
                                    String str = itemRoot.getTitle();
                                    String name = str.substring(0, 1);
                                    if (name.equalsIgnoreCase("V")) {
                                        Item replace = hashMaps.get(str.substring(2, str.length()));
                                        if (replace == null) replace = itemRoot;
                                        if (itemRoot.getParent() != null) {
                                            replace.setParent(itemRoot.getParent());
                                        }
                                        vSub.set(t, replace);
                                    } else if (itemRoot.getChildren() != null) {
                                        List<MultiLevelNode> childs = itemRoot.getChildren();
                                        List childNew = new ArrayList<>(childs);
                                        itemRoot.setChildItems(childNew);
                                        vSub.set(t, itemRoot);
                                    }
                                    t++;
                                }

                                // After the swap, every row in the list is checked and not
                                // partial.
                                for (Item chek : vSub) {
                                    chek.setPartiallySelected(false);
                                    chek.setSelected(true);
                                }

                                // Inside each group under the root, a child is replaced by the
                                // list row with the same title, so the tree and the list hold the
                                // same objects. The casts assume every node is an Item.
                                for (Item subAll : (List<Item>) (List) vSub.get(0).getChildren()) {
                                    List<MultiLevelNode> checkGroup = subAll.getChildren();
                                    if (checkGroup != null && checkGroup.size() > 0) {
                                        int i = 0;
                                        for (Item groupChild : (List<Item>) (List) checkGroup) {
                                            for (Item innerItem : vSub) {
                                                if (innerItem.getTitle().equalsIgnoreCase(groupChild.getTitle())) {
                                                    checkGroup.set(i, innerItem);
                                                }
                                            }
                                            i++;
                                        }
                                    }
                                }

                                // checkedItems ends up holding every fetched vehicle, in HashMap
                                // order.
                                if (checkedItems.size() > 0) {
                                    checkedItems.clear();
                                }
                                checkedItems.addAll(collection);

                                vehicleTreeAdapter.notifyDataSetChanged();
                                LoadingDialog.hide();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Handles a collapsed root. The whole tree is checked with setChildrenState,
                    // which also refills checkedVehicleItems, and the response is paired with that
                    // list by position. With 4 collected and 4 fetched, fetched item g takes
                    // collected item g's title, subtitle, parent, level, position, expansion and
                    // selection and goes into checkedItems. With 3 collected and 4 fetched, a
                    // toast shows and checkedItems stays empty. If the root has no children, only
                    // the loading dialog changes.
                    try {
                        List<Item> list = Arrays.asList(new Gson().fromJson(response, Item[].class));
                        if (vSub != null && vSub.size() > 0 && vSub.get(0).getChildren() != null && vSub.get(0).getChildren().size() > 0) {
                            checkedVehicleItems = new ArrayList<>();
                            setChildrenState(vSub.get(0).getChildren(), true, false);
                            if (checkedItems.size() > 0) {
                                checkedItems.clear();
                            }

                            if (list.size() == checkedVehicleItems.size()) {
                                for (int g = 0; g < list.size(); g++) {
                                    Item cItem = checkedVehicleItems.get(g);
                                    Item sItem = list.get(g);

                                    if (cItem != null && cItem.getTitle() != null) {
                                        sItem.setTitle(cItem.getTitle());
                                    }

                                    if (cItem != null && cItem.getSubtitle() != null) {
                                        sItem.setSubtitle(cItem.getSubtitle());
                                    }

                                    if (cItem != null && cItem.getParent() != null) {
                                        sItem.setParent(cItem.getParent());
                                    }

                                    if (cItem != null) {
                                        sItem.setLevel(cItem.getLevel());
                                    }

                                    if (cItem != null) {
                                        sItem.setPosition(cItem.getPosition());
                                    }

                                    if (cItem != null) {
                                        sItem.setExpanded(cItem.isExpanded());
                                    }

                                    if (cItem != null) {
                                        sItem.setExpanded2(cItem.isExpanded2());
                                    }

                                    if (cItem != null) {
                                        sItem.setSelected(cItem.isSelected());
                                    }

                                    list.set(g, sItem);
                                    checkedItems.add(list.get(g));
                                }
                            } else {
                                Toast.makeText(context, "ERROR", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LoadingDialog.hide();
                }
            }
        });
    }

    /**
     * updateRunnable is the repeating task that populateVehicleInfo starts; populateVehicleInfo
     * and onDestroy remove it. handler uses the looper of the thread that constructs the fragment.
     */
    private Runnable updateRunnable;
    private Handler handler = new Handler();

    /**
     * Used by the info slider's share button; shares the vehicle's last stored position.
     */
    private void shareVehicleLocation(AllVehiclesInHashModel latest, View view) {
        double latitude = latest.getVehicle().getLastLocation().getLatitude();
        double longitude = latest.getVehicle().getLastLocation().getLongitude();
        shareLocation(latitude, longitude);
    }

    /**
     * Used by the single-vehicle panel's share button; shares the same position as
     * shareVehicleLocation.
     */
    private void shareVehicleLocationFromInfo(AllVehiclesInHashModel latest, View view) {
        double latitude = latest.getVehicle().getLastLocation().getLatitude();
        double longitude = latest.getVehicle().getLastLocation().getLongitude();
        shareLocation(latitude, longitude);
    }

    /**
     * Looks the tapped marker up in markerVehicleMap. A hit shows the vehicle's panels and redraws
     * all markers with it selected. A miss, for a marker that is not a key in the lookup, falls
     * back to matching the marker's latitude exactly against each stored location and uses the
     * cluster redraw.
     */
    private boolean onMarkerClick(Marker marker) {
        try {
            if (markerVehicleMap != null && markerVehicleMap.size() > 0) {
                resetSearchState();
                AllVehiclesInHashModel latest = markerVehicleMap.get(marker);
                if (latest != null) {
                    showVehicleInfo(latest);
                    populateVehicleInfo(latest);
                    setMoreOptionsVisible(true);
                    // refreshMarkers removes every marker, including the tapped one, and draws new
                    // ones with this vehicle selected.
                    refreshMarkers(latest.getVehicleId(), false);
                } else {
                    LatLng latLng = marker.getPosition();
                    // A copy of the values is iterated because refreshClusterMarkers clears and
                    // refills markerVehicleMap inside the loop. Every vehicle with the same
                    // latitude is handled in turn, so the last match decides what is shown.
                    ArrayList<AllVehiclesInHashModel> vehicles = new ArrayList<>(markerVehicleMap.values());
                    for (AllVehiclesInHashModel v : vehicles) {
                        if (latLng != null) {
                            if (v != null && v.getVehicle() != null && v.getVehicle().getLastLocation() != null) {
                                if (latLng.latitude == v.getVehicle().getLastLocation().getLatitude()) {
                                    showVehicleInfo(v);
                                    populateVehicleInfo(v);
                                    setMoreOptionsVisible(true);
                                    refreshClusterMarkers(v.getVehicleId(), false);
                                }
                            }
                        }
                    }
                }
                onMarkerDeselected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the map also run its default marker-tap behaviour, such as
        // centering on the marker.
        return false;
    }

    /**
     * Long-pressing the map shows every vehicle with the normal icon and clears the selection; the
     * cluster preference picks which redraw runs. refreshMarkers first sets selectedVehicleId to
     * -1, and then resetSelection sets it to 0.
     */
    private void onMapLongClick(LatLng latLng) {
        if (!PreferenceStore.getInstance().getBoolean("is_cluster_show_slide_menu")) {
            refreshMarkers(-1, true);
        } else {
            refreshClusterMarkers(-1, true);
        }
        resetSelection();
    }

    /**
     * Builds the vehicle tree once and reuses the dialog and adapter on later calls, so treeJson
     * is read only the first time. The adapter's listener has four cases: unchecking the root,
     * unchecking another row (updateCheckedItems), checking the root (loadGroupVehicles) and
     * checking another row (updateGroupVehicles).
     */
    private void showVehicleDialog(String treeJson) {
        try {
            if (rootItems == null) {
                rootItems = new ArrayList<>();
            }

            if (groupItems == null) {
                groupItems = new ArrayList<>();
            }

            if (vehicleTreeItems == null) {
                // The fetched root is wrapped in a synthetic parent with fixed ID, Name and
                // VehicleStatus values and a one-element Childs array. parseVehicleTree then
                // returns a list whose single entry is the real root at level 0, with its subtree
                // below it.
                JSONObject root = new JSONObject(treeJson);
                JSONObject childs = new JSONObject();

                JSONArray array = new JSONArray();
                array.put(root);

                childs.put("Childs", array);
                childs.put("ID", "0");
                childs.put("Name", "o0");
                childs.put("VehicleStatus", "0");

                // rootItems and vehicleTreeItems point to the same list, so a change through
                // either name shows in both.
                rootItems = vehicleTreeItems = (List<Item>) parseVehicleTree(childs, 0);
            }

            if (vehicleDialog == null) {
                vehicleDialog = new Dialog(context);
                Objects.requireNonNull(vehicleDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                vehicleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                vehicleDialog.setContentView(R.layout.view_expandable_dialog);
            }

            TextViewRegular addButton = vehicleDialog.findViewById(R.id.addReportButton);
            // The confirm listener is set again on each call, replacing the previous one.
            // Confirming closes the dialog and redraws the map from checkedItems.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vehicleDialog.dismiss();
                    refreshVehicleList();
                }
            });

            vehicleDialog.setCancelable(true);
            vehicleDialog.show();

            vehicleTreeView = vehicleDialog.findViewById(R.id.rv_list);
            // Hides the loading dialog that loadVehicles showed before the fetch.
            LoadingDialog.hide();

            vehicleTreeView.setLayoutManager(new LinearLayoutManager(context));
            if (vehicleTreeAdapter == null) {
                vehicleTreeAdapter = new GroupedVehicleAdapter(context, vehicleTreeItems, vehicleTreeView, new GroupedVehicleAdapter.OnItemCheckedListener() {

                    @Override
                    public void onItemChecked(Item data, int position, boolean isChecked, String type) {

                        if (!isChecked) {

                            if (position == 0) { // Uncheck all
                                if (vehicleTreeItems != null) {
                                    // The isExpanded() case clears both flags on every entry of both lists,
                                    // which are the same list. The other case unchecks everything
                                    // under the first entry.
                                    if (data.isExpanded()) {
                                        for (int a = 0; a < vehicleTreeItems.size(); a++) {
                                            vehicleTreeItems.get(a).setSelected(false);
                                            vehicleTreeItems.get(a).setPartiallySelected(false);
                                        }

                                        for (int b = 0; b < rootItems.size(); b++) {
                                            rootItems.get(b).setSelected(false);
                                            rootItems.get(b).setPartiallySelected(false);
                                        }
                                        Log.d("s", "S");

                                    } else {
                                        // uncheck all children
                                        if (vehicleTreeItems != null && vehicleTreeItems.size() > 0 && vehicleTreeItems.get(0).getChildren() != null && vehicleTreeItems.get(0).getChildren().size() > 0) {
                                            checkedVehicleItems = new ArrayList<>();
                                            setChildrenState(vehicleTreeItems.get(0).getChildren(), false, false);
                                        }
                                    }
                                }

                                // Unchecking the root always empties checkedItems, whichever
                                // branch ran above.
                                if (checkedItems.size() > 0) {
                                    checkedItems.clear();
                                }
                                vehicleTreeAdapter.notifyDataSetChanged();
                            } else {
                                updateCheckedItems(data, vehicleTreeItems, type);
                            }

                        } else {
                            // Checking the root loads vehicles for the whole tree; checking any
                            // other row loads only that row's vehicles.
                            if (position == 0) {
                                loadGroupVehicles(data, vehicleTreeItems);
                            } else {
                                updateGroupVehicles(data, vehicleTreeItems, position, type);
                            }
                        }
                    }
                });

                vehicleTreeView.setAdapter(vehicleTreeAdapter);

                // Calls vehicleTreeView.openTill for each entry whose title starts with G. This happens
                // once, when the adapter is created.
                for (int p = 0; p < vehicleTreeItems.size(); p++) {
                    String title = vehicleTreeItems.get(p).getTitle();
                    String name = title.substring(0, 1);
                    if (name.equalsIgnoreCase("G")) {
                        vehicleTreeView.openTill(p);
                    }
                }
            }
            vehicleTreeView.setToggleItemOnClick(false);
            vehicleTreeView.setAccordion(false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one pushed location, derives its status, copies its serial and looks up the vehicle
     * id by serial in vehicleModels. The first marker whose vehicle has that id is updated on the
     * UI thread, and the loop stops there. An unknown serial or an unset vehicleModels throws, and
     * the catch drops the push without a message.
     */
    private void handleLocationUpdate(String response) {
        if (response != null) {
            try {
                AllVehiclesInHashModel.AllVehicleModel.LastLocation result = new Gson().fromJson(response, AllVehiclesInHashModel.AllVehicleModel.LastLocation.class);

                result.updateVehicleStatus();
                result.setSerial(result.getSerialNumber());

                ListOfVehiclesModel.VehicleModel vehicleModel = findVehicleModel(result.getSerialNumber());
                result.setVehicleId(vehicleModel.getVehicleId());

                if (markerVehicleMap != null && markerVehicleMap.size() > 0 && !markerVehicleMap.keySet().isEmpty()) {
                    for (Marker marker : markerVehicleMap.keySet()) {
                        int vehicleId = markerVehicleMap.get(marker).getVehicleId();
                        if (vehicleId == vehicleModel.getVehicleId().intValue()) {
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateVehicleMarker(marker, result);
                                }
                            });
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Turns one JSON node's Childs array into Items at the given level, recursing into children
     * that have a non-empty Childs array. Each item takes Name as subtitle, ID as title and
     * VehicleStatus, and starts with expanded2 set. Its parent is a new Item that Gson builds from
     * the whole current node, a separate object from the row its caller made for the same node, so
     * other methods match parents by title. A malformed node makes its call return null; at an
     * inner level, the parent then passes null to addChildren.
     */
    private List<?> parseVehicleTree(JSONObject vehicles, int level) {
        try {
            List<Item> items = new ArrayList<>();

            Item currentItem = null;
            if (vehicles != null) {
                currentItem = new Gson().fromJson(String.valueOf(vehicles), Item.class);
            }

            JSONArray relatedChilds = vehicles.getJSONArray("Childs");
            int c = relatedChilds.length();
            for (int i = 0; i < c; i++) {
                JSONObject child = relatedChilds.getJSONObject(i);

                Item item;
                if (child.has("Childs") && !child.isNull("Childs")) {
                    item = new Item(level);
                    if (child.getJSONArray("Childs").length() > 0) {
                        item.addChildren((List) parseVehicleTree(child, level + 1));
                    }
                    item.setSubtitle(child.getString("Name"));
                    item.setTitle(child.getString("ID"));
                    item.setVehicleStatus(child.getString("VehicleStatus"));
                    item.setExpanded2(true);
                    item.setParent(currentItem);
                } else {
                    item = new Item(level);
                    item.setSubtitle(child.getString("Name"));
                    item.setTitle(child.getString("ID"));
                    item.setVehicleStatus(child.getString("VehicleStatus"));
                    item.setExpanded2(true);
                    item.setParent(currentItem);
                }
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the geofence vehicle list goes into the arguments, under the key that onCreate reads.
     */
    public static MapFragment newInstance(final ArrayList<AllVehiclesInHashModel.AllVehicleModel> vehiclesList, final ArrayList<ListOfVehiclesModel> vehicles) {
        // Also records the new fragment in the static instance field.
        instance = new MapFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("vehicles_list_for_geo_fence_args", vehicles);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Inflates and wires the view, resets the three slide-menu flags to false, and requests the
     * map, which arrives in onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_list_of_vehicle_map, container, false);

        bindViews();
        setClickListeners();

        // When AppUtils reports no location permission, the location-settings check starts.
        if (!AppUtils.checkLocationPermission(activity)) {
            requestLocationSettings();
        }

        PreferenceStore.getInstance().putBoolean(false, "is_cluster_show_slide_menu");
        PreferenceStore.getInstance().putBoolean(false, "is_geofence_show_slide_menu");
        PreferenceStore.getInstance().putBoolean(false, "is_landmark_show_slide_menu");

        // MapView needs its host's lifecycle calls forwarded. onCreate and onResume go to it here,
        // and the fragment's own onResume, onPause, onLowMemory and onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            MapsInitializer.initialize(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        captureScreenSize();
        addSearchWatcher();
        mapView.getMapAsync(this);
        // Hides the shared loading dialog in case one is still open.
        LoadingDialog.hide();
        return fragmentView;
    }

    private GoogleApiClient googleApiClient;

    /**
     * Only the first call does anything, because the settings check sits inside the
     * googleApiClient null check. When the user can fix the settings, a resolution dialog starts
     * with request code 9, which onActivityResult handles.
     */
    private void requestLocationSettings() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is reopened at once.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorMessage());
                        }
                    }).build();
            googleApiClient.connect();

            // The request (high accuracy, 30 s interval, 5 s fastest) is used only to check the
            // device settings; the location updates themselves come from LocationManager in
            // onMapReady.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30000L);
            locationRequest.setFastestInterval(5000L);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    locationSettingsResult.getLocationSettingsStates();
                    // Only RESOLUTION_REQUIRED leads to a dialog; success and unresolvable results
                    // are left alone.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(activity, 9);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                    }
                }
            });
        }

    }

    /**
     * Does nothing until onMapReady has made the style controller.
     */
    private void onMapStyleFabClick() {
        if (mapStyleController != null) {
            mapStyleController.showStyleDialog();
        }
    }

    /**
     * Animates to the device's last known position at zoom 15 when either location permission is
     * held; with neither permission it returns without moving. The route confirm calls it after
     * redrawing the markers.
     */
    private void moveToCurrentLocation() {
        try {
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            location.getLatitude(), location.getLongitude()), 15.0F));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry that clears the selection and then opens the vehicle tree, fetching it only
     * when none is stored.
     */
    public void reloadVehicles(){
        resetSelection();
        loadVehicles();
    }

    /**
     * Subscribes only if the service is already bound. Otherwise nothing happens until the service
     * connects, which subscribes again.
     */
    public void startSignalRListener() {
        try {
            if (serviceBound) {
                signalRService.subscribe(new SignalRService.DataCallback() {
                    @Override
                    public void onData(String data) {
                        // Pushes are dropped, not queued, while cluster view is on, the user is
                        // dragging the map, or search is open.
                        if (!PreferenceStore.getInstance().getBoolean("is_cluster_show_slide_menu")) {
                            if (!cameraMoving && !searchVisible) {
                                handleLocationUpdate(data);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The last device position from onLocationChanged, null until the first one arrives. The
     * overlays and the route locator get the value that is current when they are made.
     */
    private LatLng currentLatLng;

    /**
     * Shared by the landmark and geofence actions. Turning one on closes the route popup. Turning
     * one off reloads that overlay when its preference flag is set and the type matches, and
     * otherwise hides the vehicle markers and disables both overlays. For example, type 4 with the
     * geofence flag true reloads the geofences, and with the flag false it hides the markers. A
     * clear request restores markers and overlays only if a route popup was open, and the general
     * slider is hidden in every case.
     */
    private void handleSliderState(boolean enabled, boolean clear, int type) {
        if (enabled) {
            if (routeLocator != null) {
                routeLocator.removePopup();
                routeLocator = null;
            }
        } else if (!clear) {
            // 4: geofence slider, 3: landmark slider
            if (PreferenceStore.getInstance().getBoolean("is_geofence_show_slide_menu") && type == 4) {
                if (geoFenceOverlay != null) {
                    geoFenceOverlay.reload();
                }
            } else if (PreferenceStore.getInstance().getBoolean("is_landmark_show_slide_menu") && type == 3) {
                if (landmarkOverlay != null) {
                    landmarkOverlay.reload();
                }
            } else {
                setMarkersVisible(false);
                setSlidersEnabled(false);
            }
        }

        if (clear) {
            if (routeLocator != null) {
                routeLocator.removePopup();
                routeLocator = null;
                setMarkersVisible(true);
                setSlidersEnabled(true);
            }
        }
        sliderBehavior.hide();
    }

    private void closeInfoSlider() {
        if (routeLocator != null) {
            routeLocator.removePopup();
            routeLocator = null;
        }
        sliderBehavior.hide();
    }

    /**
     * Finds the chosen search result's vehicle id by serial, then the marker wrapper with that id.
     * It shows that vehicle's panels, redraws the markers with it selected, closes search and
     * zooms to 18 on it. An unknown serial makes every comparison throw inside the inner try, so
     * the loop runs out and only the loading dialog is hidden.
     */
    private void selectVehicle(AllVehiclesInHashModel.AllVehicleModel vehicle) {
        try {
            LoadingDialog.show(activity);
            if (markerVehicleMap != null && markerVehicleMap.size() > 0) {
                ListOfVehiclesModel.VehicleModel currentVehicle = findVehicleModel(vehicle.getSerialNumber());

                Collection<AllVehiclesInHashModel> entries = markerVehicleMap.values();
                for (AllVehiclesInHashModel entry : entries) {
                    try {
                        if (entry.getVehicleId() == currentVehicle.getVehicleId().intValue()) {
                            showVehicleInfo(entry);
                            populateVehicleInfo(entry);
                            setMoreOptionsVisible(true);
                            // The return right after this matters, because refreshMarkers clears
                            // and refills markerVehicleMap, the collection this loop walks.
                            refreshMarkers(entry.getVehicleId(), false);
                            clearSearch();
                            if (googleMap != null) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                        entry.getVehicle().getLastLocation().getLatitude(), entry.getVehicle().getLastLocation().getLongitude()), 18.0F));
                            }
                            LoadingDialog.hide();
                            return;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        LoadingDialog.hide();
    }

    /**
     * Closes any route popup first. Turning clusters on builds a new cluster layer over the
     * current markers and hides the plain markers. Turning them off shows the plain markers again,
     * discards the cluster layer and, unless clear is set, changes zoom through toggleZoom. Both
     * sliders close in every case.
     */
    private void toggleCluster(boolean enabled, boolean clear, int type) {
        closeInfoSlider();
        if (enabled) {
            vehicleClusterMarkers = new VehicleClusterMarkers(context, googleMap, markerVehicleMap);
            setClusterMarkersVisible(false);
            vehicleClusterMarkers.setupClusterManager();
        } else {
            if (vehicleClusterMarkers != null) {
                setClusterMarkersVisible(true);
                vehicleClusterMarkers.clear();
                vehicleClusterMarkers = null;
            }

            if (!clear) {
                toggleZoom();
            }
        }
        sliderBehavior.hide();
        singleCarSliderBehavior.hide();
    }

    private GeoFenceOverlay geoFenceOverlay;

    /**
     * Each call makes a new overlay from the current device position and the geofence list and
     * passes the on and clear state to it; the field then refers to the new overlay.
     */
    private void showGeofenceSlider(boolean enabled, boolean clear, int type) {
        handleSliderState(enabled, clear, type);
        geoFenceOverlay = new GeoFenceOverlay(activity, googleMap, currentLatLng, geofenceVehiclesList);
        geoFenceOverlay.setListener(this);
        geoFenceOverlay.toggle(enabled, clear);
    }

    private LandmarkOverlay landmarkOverlay;

    /**
     * Works like showGeofenceSlider for landmarks, without a vehicle list.
     */
    private void showLandmarkSlider(boolean enabled, boolean clear, int type) {
        handleSliderState(enabled, clear, type);
        landmarkOverlay = new LandmarkOverlay(activity, googleMap, currentLatLng);
        landmarkOverlay.setListener(this);
        landmarkOverlay.toggle(enabled, clear);
    }

    /**
     * Enters route mode. It hides the search button, removes any cluster layer, hides the plain
     * markers, changes zoom with toggleZoom and makes a new RouteLocator over the current markers
     * and device position. Confirming redraws every vehicle and moves to the device position, and
     * cancelling shows the markers and the search button again. An existing locator has its popup
     * removed first.
     */
    private void showPlaceSlider() {
        try {
            searchFab.setVisibility(View.GONE);
            if (vehicleClusterMarkers != null) {
                setClusterMarkersVisible(false);
                vehicleClusterMarkers.clear();
                vehicleClusterMarkers = null;
            } else {
                setClusterMarkersVisible(false);
            }
            toggleZoom();
            if (routeLocator == null) {
                routeLocator = new RouteLocator(context, fragmentView, googleMap, markerVehicleMap, currentLatLng);
                routeLocator.attachMapView(mapView);
                routeLocator.setCallback(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (googleMap != null) {
                            // clearRoute has cleared the map, so the old markers go from the
                            // lookup too. Setting the flag is what allows addMarkersToMap to draw
                            // again.
                            markerVehicleMap.clear();
                            needsMarkerRefresh = true;
                            addMarkersToMap(false);
                            moveToCurrentLocation();
                            if (sliderFragment != null && PreferenceStore.getInstance().getBoolean("is_landmark_show_slide_menu")) {
                                sliderFragment.setLandmarkSliderEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        setMarkersVisible(true);
                        updateSearchFab();
                    }
                });

                routeLocator.setStateListener(new RouteLocator.StateListener() {
                });
            } else {
                routeLocator.removePopup();
                routeLocator = null;

                routeLocator = new RouteLocator(context, fragmentView, googleMap, markerVehicleMap, currentLatLng);
                routeLocator.attachMapView(mapView);
                routeLocator.setCallback(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (googleMap != null) {
                            markerVehicleMap.clear();
                            needsMarkerRefresh = true;
                            addMarkersToMap(false);
                            moveToCurrentLocation();
                        }
                    }

                    @Override
                    public void onCancel() {
                        setMarkersVisible(true);
                        updateSearchFab();
                    }
                });
            }

            sliderBehavior.hide();
            singleCarSliderBehavior.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Made anew for each tree confirm, so the camera frames the vehicles that confirm draws.
     */
    private LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

    /**
     * Frames latLngBounds on the UI thread, treating the whole display as the map size. Padding is
     * the width times pickRatio(0.28, 0.22), so a 1080 px wide screen gets 302 px when that ratio
     * is 0.28. With no point included, build throws and the catch skips the camera move.
     */
    private void zoomToBounds() {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (width * AppUtils2.pickRatio(0.28, 0.22)); // padding from the map edges

                try {
                    if (latLngBoundsBuilder != null) {
                        latLngBounds = latLngBoundsBuilder.build();
                    }

                    if (googleMap != null && latLngBounds != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private MapStyleController mapStyleController;
    /**
     * Mirrors the cluster switch; when it is true, refreshVehicleList turns clustering back on
     * after a redraw.
     */
    private boolean trackingEnabled;
    /**
     * Filled from the fragment arguments in onCreate, and null if the key is missing.
     * refreshVehicleList writes the current vehicles into its first element, and the geofence
     * overlay receives the list.
     */
    private ArrayList<ListOfVehiclesModel> geofenceVehiclesList = new ArrayList<>();

    /**
     * Made in onMapReady with the style id saved in preferences.
     */
    private void applyMapStyle() {
        mapStyleController = new MapStyleController(fragmentActivity, googleMap);
        mapStyleController.setFragment(this);
        mapStyleController.setMapStyle(PreferenceStore.getInstance().getInt("map_style_id"));
    }

    /**
     * The map's listener, handed over in activate and cleared in deactivate.
     */
    private LocationSource.OnLocationChangedListener locationListener = null;
    private LocationManager locationManager = null;
    /**
     * Set to fine accuracy in onMapReady and used for every requestLocationUpdates call.
     */
    private Criteria criteria = new Criteria();
    /**
     * Gate for addMarkersToMap: true at start, cleared after each full draw, and set again before
     * a full redraw.
     */
    private boolean needsMarkerRefresh = true;
    private VehicleClusterMarkers vehicleClusterMarkers;

    /**
     * Holds one model per vehicle chosen in the tree dialog. refreshVehicleList rebuilds it and
     * live updates replace its entries; the markers, search and the search button read it.
     */
    private ArrayList<AllVehiclesInHashModel.AllVehicleModel> allVehicles = new ArrayList<>();
    /**
     * Maps each marker to its vehicle wrapper. LinkedHashMap keeps insertion order, so after a
     * full redraw it iterates in allVehicles order.
     */
    private LinkedHashMap<Marker, AllVehiclesInHashModel> markerVehicleMap = new LinkedHashMap<>();

    /**
     * Serial-number table used to find vehicle ids for live pushes and search picks.
     */
    private ListOfVehiclesModel.VehicleModel[] vehicleModels;

    public void setVehicleModels(ListOfVehiclesModel.VehicleModel[] args) {
        if (args != null) {
            // clone copies the array itself, not its models; a null argument keeps the previous
            // table.
            this.vehicleModels = args.clone();
        }
    }

    /**
     * Static, so it refers to the slider fragment added by the most recent showSliderFragment of
     * any instance.
     */
    private static SliderFragment sliderFragment;
    private boolean cameraMoving;

    /**
     * replace leaves a single slider fragment in the container, and the fragment manager applies
     * the commit later. Nothing happens when the fragment is not attached.
     */
    public void showSliderFragment() {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.sliderContainer, sliderFragment = SliderFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public void onSliderAction(boolean enabled, boolean clear, int type) {
        // Types outside 0 to 4 are ignored. Only the cluster action records its state, in
        // trackingEnabled.
        switch (type) {
            case 0: // places
                showPlaceSlider();
                break;
            case 1: // cluster
                trackingEnabled = enabled;
                toggleCluster(enabled, clear, type);
                break;
            case 2: // traffic
                setTrafficEnabled(enabled);
                break;
            case 3: // landmarks
                showLandmarkSlider(enabled, clear, type);
                break;
            case 4: // geofences
                showGeofenceSlider(enabled, clear, type);
                break;
        }
    }

    /**
     * The last bounds built by zoomToBounds.
     */
    private LatLngBounds latLngBounds;

    /**
     * Besides switching the traffic layer, it hides both sliders when the general one is visible
     * and shows the general one otherwise.
     */
    private void setTrafficEnabled(boolean enable) {
        googleMap.setTrafficEnabled(enable);
        if (sliderBehavior.isVisible()) {
            sliderBehavior.hide();
            singleCarSliderBehavior.hide();
        } else {
            sliderBehavior.show();
        }
    }

    /**
     * Filled in refreshVehicleList from the checked tree rows and read back there to build
     * allVehicles.
     */
    List<AllVehiclesInHashModel.AllVehicleModel.LastLocation> lastLocations = null;

    /**
     * Records vehicleId as the selection, removes every marker and draws all of allVehicles again.
     * With showAll, every vehicle gets getVehicleIcon; otherwise only vehicleId does and the rest
     * get getVehicleMarker. For example, ids 3, 5 and 8 with 5 selected give 5 the icon and 3 and
     * 8 the marker style. Nothing is drawn when the lookup was empty, and new points are added to
     * the existing bounds builder.
     */
    private void refreshMarkers(int vehicleId, boolean showAll) {
        try {
            selectedVehicleId = vehicleId;
            if (markerVehicleMap != null && markerVehicleMap.size() > 0) {
                for (Marker marker : markerVehicleMap.keySet()) {
                    marker.remove();
                }
                markerVehicleMap.clear();

                for (AllVehiclesInHashModel.AllVehicleModel vehicle : allVehicles) {
                    AllVehiclesInHashModel allVehiclesInHashModel = new AllVehiclesInHashModel();
                    allVehiclesInHashModel.setVehicleId(vehicle.getVehicleId());
                    allVehiclesInHashModel.setVehicle(vehicle);
                    LatLng latLng = new LatLng(vehicle.getLastLocation().getLatitude(), vehicle.getLastLocation().getLongitude());

                    MarkerOptions options;
                    if (!showAll) {
                        if (vehicleId != vehicle.getVehicleId().intValue()) {
                            options = new MarkerOptions();
                            options.position(latLng);
                            options.icon(AppUtils.getVehicleMarker(vehicle.getLastLocation().getVehicleStatus()));
                            options.anchor(0.5F, 0.5F);
                            options.rotation((float) vehicle.getLastLocation().getDirection());
                            options.flat(true);
                        } else {
                            options = new MarkerOptions();
                            options.position(latLng);
                            options.icon(AppUtils.getVehicleIcon(vehicle.getLastLocation().getVehicleStatus()));
                            options.anchor(0.5F, 0.5F);
                            options.rotation((float) vehicle.getLastLocation().getDirection());
                            options.flat(true);
                        }
                    } else {
                        options = new MarkerOptions();
                        options.position(latLng);
                        options.icon(AppUtils.getVehicleIcon(vehicle.getLastLocation().getVehicleStatus()));
                        options.anchor(0.5F, 0.5F);
                        options.rotation((float) vehicle.getLastLocation().getDirection());
                        options.flat(true);
                    }

                    Marker marker = googleMap.addMarker(options);
                    allVehiclesInHashModel.setMarker(marker);
                    markerVehicleMap.put(marker, allVehiclesInHashModel);
                    latLngBoundsBuilder.include(latLng);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same redraw as refreshMarkers for the cluster view, with extra steps. It first
     * clears everything on the map and re-enables the landmark and geofence slider switches whose
     * flags are set, so those shapes can be drawn again. It also discards the cluster layer and
     * re-enables the cluster switch, and it leaves selectedVehicleId unchanged.
     */
    private void refreshClusterMarkers(int vehicleId, boolean showAll) {
        try {
            googleMap.clear();

            if (sliderFragment != null && PreferenceStore.getInstance().getBoolean("is_landmark_show_slide_menu")) {
                sliderFragment.setLandmarkSliderEnabled(true);
            }

            if (sliderFragment != null && PreferenceStore.getInstance().getBoolean("is_geofence_show_slide_menu")) {
                sliderFragment.setGeofenceSliderEnabled(true);
            }

            if (markerVehicleMap != null && markerVehicleMap.size() > 0) {
                for (Marker marker : markerVehicleMap.keySet()) {
                    marker.remove();
                }
                markerVehicleMap.clear();

                if (vehicleClusterMarkers != null) {
                    vehicleClusterMarkers.clear();
                    vehicleClusterMarkers = null;
                }

                for (AllVehiclesInHashModel.AllVehicleModel vehicle : allVehicles) {
                    AllVehiclesInHashModel allVehiclesInHashModel = new AllVehiclesInHashModel();
                    allVehiclesInHashModel.setVehicleId(vehicle.getVehicleId());
                    allVehiclesInHashModel.setVehicle(vehicle);
                    LatLng latLng = new LatLng(vehicle.getLastLocation().getLatitude(), vehicle.getLastLocation().getLongitude());

                    Marker marker;

                    if (!showAll) {
                        if (vehicleId != vehicle.getVehicleId().intValue()) {
                            MarkerOptions options = new MarkerOptions();
                            options.position(latLng);
                            options.icon(AppUtils.getVehicleMarker(vehicle.getLastLocation().getVehicleStatus()));
                            options.anchor(0.5F, 0.5F);
                            options.rotation((float) vehicle.getLastLocation().getDirection());
                            options.flat(true);
                            marker = googleMap.addMarker(options);

                            allVehiclesInHashModel.setSelected(true);
                        } else {
                            MarkerOptions options = new MarkerOptions();
                            options.position(latLng);
                            options.icon(AppUtils.getVehicleIcon(vehicle.getLastLocation().getVehicleStatus()));
                            options.anchor(0.5F, 0.5F);
                            options.rotation((float) vehicle.getLastLocation().getDirection());
                            options.flat(true);
                            marker = googleMap.addMarker(options);

                            allVehiclesInHashModel.setSelected(false);
                        }
                    } else {
                        MarkerOptions options = new MarkerOptions();
                        options.position(latLng);
                        options.icon(AppUtils.getVehicleIcon(vehicle.getLastLocation().getVehicleStatus()));
                        options.anchor(0.5F, 0.5F);
                        options.rotation((float) vehicle.getLastLocation().getDirection());
                        options.flat(true);
                        marker = googleMap.addMarker(options);

                        allVehiclesInHashModel.setSelected(false);
                    }

                    allVehiclesInHashModel.setMarker(marker);
                    markerVehicleMap.put(marker, allVehiclesInHashModel);
                    latLngBoundsBuilder.include(latLng);
                }

                if (sliderFragment != null) {
                    sliderFragment.setClusterSliderEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the info slider from the vehicle's last location, with a fallback text for each
     * missing value. It then stores the vehicle id as the last one viewed and restarts the
     * repeating task.
     */
    private void populateVehicleInfo(final AllVehiclesInHashModel latest) {
        try {
            if (latest != null && latest.getVehicle() != null) {
                shareLocationSliderImageView.setOnClickListener(view -> shareVehicleLocation(latest, view));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null
                    && latest.getVehicle().getLastLocation().getRecordDateTime() != null) {
                timeTextView.setText(String.format(Locale.getDefault(), "%s", AppUtils2.formatDateTime(latest.getVehicle().getLastLocation().getRecordDateTime())));
            } else {
                timeTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.n_a)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null) {
                // The cast drops the fraction, so 42.9 shows as 42.
                int speed = (int) latest.getVehicle().getLastLocation().getSpeed();
                kmTextView.setText(String.format(Locale.getDefault(), "%s %s", speed, context.getString(R.string.km_h)));
            } else {
                kmTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.n_a)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null) {
                // The heading is truncated and wrapped with %, so 370.4 shows 10 degrees; a
                // negative heading keeps its sign, so -30 stays -30.
                int degrees = ((int) latest.getVehicle().getLastLocation().getDirection()) % 360;
                timerTextView.setText(String.format(Locale.getDefault(), "%s\u00b0", degrees));
            } else {
                timerTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.n_a)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getVehicleStatus() != null) {
                infoTextView.setText(String.format(Locale.getDefault(), "%s", AppUtils.getStatusText(getActivity(), latest.getVehicle().getLastLocation().getVehicleStatus())));
            } else {
                infoTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.n_a)));
            }

            // A null engine status shows the off text, the same as a false one.
            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getEngineStatus() != null) {
                offTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getEngineStatus() ? context.getString(R.string.on) : context.getString(R.string.off)));
            } else {
                offTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.off)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getPlateNumber() != null) {
                visaTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getPlateNumber()));
            } else {
                visaTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.n_a)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getSerial() != null) {
                barCodeTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getSerial()));
            } else {
                barCodeTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.n_a)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getSimCardNumber() != null) {
                cardTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getSimCardNumber()));
            } else {
                cardTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.n_a)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getDriverName() != null) {
                nATextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getDriverName()));
            } else {
                nATextView.setText(context.getString(R.string.no_driver));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getGroupName() != null) {
                humanTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getGroupName()));
            } else {
                humanTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.ungouped)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getAddress() != null) {
                addressTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getAddress()));
            } else {
                addressTextView.setText(String.format(Locale.getDefault(), "%s", context.getString(R.string.address_not_found)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null
                    && latest.getVehicle().getLastLocation().getMileage() != null) {
                // Mileage is divided by 1000 and printed with two decimals, and Locale.CANADA
                // gives a dot, so 123456 becomes 123.46 followed by the km text.
                Double mileage = Double.valueOf(latest.getVehicle().getLastLocation().getMileage()) / 1000.0;
                mileageTextView.setText(String.format(Locale.CANADA, "%.2f %s", mileage, context.getString(R.string.km)));
                mileageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null) {
                // The fallback prints the Double as it is, so a total of 1500 shows 1.5, not 1.50.
                Double totalMileage = latest.getVehicle().getLastLocation().getTotalMileage() / 1000.0;
                mileageTextView.setText(String.format(Locale.CANADA, "%s %s", totalMileage, context.getString(R.string.km)));
            } else {
                mileageTextView.setText(String.format(Locale.CANADA, "%s %s", "0.00", context.getString(R.string.km)));
            }

            if (latest != null && latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getWorkingHours() != null) {
                // Working hours are divided by 3600, so 7200 shows 2.00 after the label.
                Double workingHours = Double.valueOf(latest.getVehicle().getLastLocation().getWorkingHours()) / 3600.0;
                workingTextView.setText(String.format(Locale.CANADA, "%s %.2f", context.getString(R.string.working_hours), workingHours.doubleValue()));
                workingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                workingTextView.setText(String.format(Locale.CANADA, "%s %s", context.getString(R.string.working_hours), "0.00"));
            }

            if (latest != null) {
                // PreferenceStore takes the value first and the key second, as with putBoolean
                // elsewhere in this class.
                PreferenceStore.getInstance().putInt(latest.getVehicleId(), "last_view_vehicle_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the loop of an earlier call ends here, so one loop runs at a time
        handler.removeCallbacks(updateRunnable);
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(updateRunnable, 1000L);
            }
        };

        handler.post(updateRunnable);
    }

    /**
     * Builds the single-vehicle panel, which starts hidden at the bottom, can be dragged, and can
     * be pulled from singleCarMoreOptionsLayout. The slide callback maps offsets 0 to 100 onto
     * background alpha 1 to 0 and arrow rotation 0 to 180 degrees, so 50 gives alpha 0.5 and 90
     * degrees. At exactly 100, the background is removed from the layout. A failure leaves
     * singleCarSliderBehavior as it was.
     */
    private void setupBottomSheet() {
        try {
            SlidePanelBuilder sliderBehaviorBuilder1 = new SlidePanelBuilder(singleSlideView);
            class SingleCarSlideCallback implements SlidePanel.Listener.Slide, SlidePanel.Listener.Visibility {
                @Override
                public void onSlide(float newSlideOffset) {
                    sliderBgLayout.setAlpha(1 - (newSlideOffset / 100)); // set Alpha of bg
                    ViewAnimations.rotateImage(180f * (newSlideOffset / 100), singleSliderUpArrowImageView);
                    if(newSlideOffset == 100){
                        sliderBgLayout.setVisibility(View.GONE);
                    } else {
                        sliderBgLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onVisibilityChanged(int newState) {
                }
            }
            sliderBehaviorBuilder1.withListeners(new SingleCarSlideCallback());
            sliderBehaviorBuilder1.withStartGravity(Gravity.BOTTOM);
            sliderBehaviorBuilder1.withLoggingEnabled(true);
            sliderBehaviorBuilder1.withGesturesEnabled(true);
            sliderBehaviorBuilder1.withStartState(SlidePanel.State.HIDDEN);
            sliderBehaviorBuilder1.withSlideFromOtherView(singleCarMoreOptionsLayout);
            singleCarSliderBehavior = sliderBehaviorBuilder1.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rootItems is the same list as vehicleTreeItems once the tree is built.
     */
    private List<Item> rootItems, groupItems;
    /**
     * Vehicle rows picked in the tree dialog; refreshVehicleList draws the ones still selected.
     */
    private List<Item> checkedItems = new ArrayList<>();
    /**
     * Scratch list that setChildrenState appends to; it is reset to a new list before a whole-tree
     * check or uncheck.
     */
    private ArrayList<Item> checkedVehicleItems;

    /**
     * Turns the selected rows of checkedItems into allVehicles and redraws the map. It builds one
     * LastLocation per row and rebuilds allVehicles, the lookup and a new bounds builder. It then
     * clears the map, draws and frames the markers, re-enables the overlay switches, refreshes the
     * geofence list and serial table, restores clustering and schedules the live subscription a
     * second later.
     */
    private void refreshVehicleList() {
        try {
            if (checkedItems != null) {
                List<Item> finalCheckList = new ArrayList<>();
                if (checkedItems.size() > 0) {
                    for (Item item : checkedItems) {
                        if (item.isSelected()) {
                            finalCheckList.add(item);
                        }
                    }
                } else {
                    finalCheckList.clear();
                }

                try {
                    if (finalCheckList.size() > 0) {
                        // For each selected row with a parent, every sibling under that parent
                        // loses its parent, children and childItems, so code that walks up or down
                        // from those rows later finds nothing.
                        for (Item selected : finalCheckList) {
                            if (selected.getParent() != null) {
                                List<Item> siblings = selected.getParent().getChildItems();
                                for (Item sibling : siblings) {
                                    sibling.setParent(null);
                                    sibling.addChildren(null);
                                    sibling.setChildItems(null);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (lastLocations == null) {
                    lastLocations = new ArrayList<>();
                } else {
                    lastLocations.clear();
                }

                if (finalCheckList.size() > 0) {
                    // From the dialog button this already runs on the UI thread, so runOnUiThread
                    // runs the block at once and lastLocations is full before the loop below that
                    // builds allVehicles.
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (Item i : finalCheckList) {
                                    AllVehiclesInHashModel.AllVehicleModel.LastLocation lastL = new AllVehiclesInHashModel.AllVehicleModel.LastLocation();
                                    lastL.setVehicleId(i.getVehicleId());
                                    lastL.setSpeed(i.getSpeed());
                                    lastL.setTotalMileage(i.getTotalMileage());
                                    lastL.setTotalWorkingHours(i.getTotalWorkingHours());
                                    lastL.setDirection(i.getDirection());
                                    lastL.setLatitude(i.getLatitude());
                                    lastL.setLongitude(i.getLongitude());
                                    lastL.setAddress(i.getAddress());
                                    lastL.setPlateNumber(i.getPlateNumber());
                                    lastL.setFuel(i.getFuel());
                                    lastL.setStreetSpeed(i.getStreetSpeed());
                                    lastL.setSerialNumber(i.getSerialNumber());
                                    lastL.setVehicleDisplayName(i.getVehicleDisplayName());
                                    lastL.setVehicleStatus(i.getVehicleStatus());
                                    lastL.setRecordDateTime(i.getRecordDateTime());
                                    lastL.setMileage(i.getMileage());
                                    lastL.setWorkingHours(i.getWorkingHours());
                                    lastL.setSerial(i.getSerial());
                                    lastL.setOnline(i.getIsOnline());
                                    lastL.setEngineStatus(i.getEngineStatus());
                                    lastL.setSeatBeltStatus(i.getSeatBeltStatus());
                                    lastL.setTemper(i.getTemper());
                                    lastL.setDriverName(i.getDriverName());
                                    lastL.setGroupName(i.getGroupName());
                                    lastL.setTemperature(i.getTemperature());
                                    lastL.setDoorStatus(i.getDoorStatus());
                                    lastLocations.add(lastL);
                                    Log.d("Alex", String.valueOf(i.getEngineStatus()));
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    });
                }

                if (allVehicles != null) {

                    if (allVehicles.size() > 0) {
                        allVehicles.clear();
                    }

                    if (markerVehicleMap != null && markerVehicleMap.size() > 0) {
                        markerVehicleMap.clear();
                    }
                    // A new builder, so the framing covers only the vehicles drawn by this
                    // refresh.
                    latLngBoundsBuilder = new LatLngBounds.Builder();

                    if (lastLocations != null) {
                        for (AllVehiclesInHashModel.AllVehicleModel.LastLocation i : lastLocations) {
                            AllVehiclesInHashModel.AllVehicleModel indexModel = new AllVehiclesInHashModel.AllVehicleModel();
                            indexModel.setVehicleId(i.getVehicleId() != null ? i.getVehicleId().intValue() : 0);
                            indexModel.setLastLocation(i);
                            // An empty label instead of null keeps filterVehicles from failing on
                            // this vehicle.
                            indexModel.setLabel(i.getVehicleDisplayName() != null ? i.getVehicleDisplayName() : "");
                            indexModel.setSerialNumber(i.getSerialNumber());
                            indexModel.setPlateNumber(i.getPlateNumber());
                            allVehicles.add(indexModel);
                        }
                    }

                    needsMarkerRefresh = true;

                    if (googleMap != null) {
                        // Clearing the map removes every marker and shape, which is why the
                        // overlay switches are re-enabled below.
                        googleMap.clear();
                    }

                    addMarkersToMap(true);

                    if (sliderFragment != null && PreferenceStore.getInstance().getBoolean("is_landmark_show_slide_menu")) {
                        sliderFragment.setLandmarkSliderEnabled(true);
                    }

                    if (sliderFragment != null && PreferenceStore.getInstance().getBoolean("is_geofence_show_slide_menu")) {
                        sliderFragment.setGeofenceSliderEnabled(true);
                    }

                    if (geofenceVehiclesList != null && geofenceVehiclesList.size() > 0) {
                        if (geofenceVehiclesList.get(0) != null) {
                            List<ListOfVehiclesModel.VehicleModel> vehicles = new ArrayList<>();
                            for (AllVehiclesInHashModel.AllVehicleModel v : allVehicles) {
                                ListOfVehiclesModel.VehicleModel vehicleModel = new ListOfVehiclesModel.VehicleModel();
                                vehicleModel.setPlateNumber(v.getPlateNumber());
                                vehicleModel.setVehicleId(v.getVehicleId());
                                vehicleModel.setLabel(v.getLabel());
                                vehicleModel.setSerialNumber(v.getSerialNumber());
                                vehicleModel.setDisplayName(v.getDisplayName());

                                ListOfVehiclesModel.VehicleModel.LastLocation lastLocation = new ListOfVehiclesModel.VehicleModel.LastLocation();
                                if (v.getLastLocation() != null) {
                                    lastLocation.setVehicleId(v.getVehicleId());
                                    lastLocation.setSpeed(v.getLastLocation().getSpeed());
                                    lastLocation.setTotalMileage(v.getLastLocation().getTotalMileage());
                                    lastLocation.setTotalWorkingHours(v.getLastLocation().getTotalWorkingHours());
                                    lastLocation.setDirection(v.getLastLocation().getDirection());
                                    lastLocation.setLatitude(v.getLastLocation().getLatitude());
                                    lastLocation.setLongitude(v.getLastLocation().getLongitude());
                                    lastLocation.setAddress(v.getLastLocation().getAddress());
                                    lastLocation.setTemperature(v.getLastLocation().getTemperature());
                                    lastLocation.setVehicleStatus(v.getLastLocation().getVehicleStatus());
                                    lastLocation.setRecordDateTime(v.getLastLocation().getRecordDateTime());
                                    lastLocation.setIsOnline(v.getLastLocation().isOnline());
                                }

                                vehicleModel.setLastLocation(lastLocation);
                                vehicles.add(vehicleModel);
                            }
                            geofenceVehiclesList.get(0).setVehicles(vehicles);
                            // live updates and search picks find vehicles by serial number in these models
                            setVehicleModels(vehicles.toArray(new ListOfVehiclesModel.VehicleModel[0]));
                        }
                    }

                    // Clusters are rebuilt over the new markers when the user had them on.
                    if (trackingEnabled) {
                        toggleCluster(true, false, 1);
                    }

                    updateSearchFab();
                }
            }

            // The subscription is tried one second later through a new Handler on the current
            // thread's looper.
            new Handler().postDelayed(this::startSignalRListener, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the general slider the same way setupBottomSheet builds its panel; this one rotates
     * sliderUpArrowImageView and is pulled from moreOptionsLayout.
     */
    private void setupSlider() {
        SlidePanelBuilder sliderBehaviorBuilder = new SlidePanelBuilder(slideView);
        class SlideCallback implements SlidePanel.Listener.Slide, SlidePanel.Listener.Visibility {
            @Override
            public void onSlide(float newSlideOffset) {
                sliderBgLayout.setAlpha(1 - (newSlideOffset / 100)); // set Alpha of bg
                ViewAnimations.rotateImage(180f * (newSlideOffset / 100), sliderUpArrowImageView);
                if(newSlideOffset == 100){
                    sliderBgLayout.setVisibility(View.GONE);
                } else {
                    sliderBgLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVisibilityChanged(int newState) {

            }
        }
        sliderBehaviorBuilder.withListeners(new SlideCallback());
        sliderBehaviorBuilder.withStartGravity(Gravity.BOTTOM);
        sliderBehaviorBuilder.withLoggingEnabled(true);
        sliderBehaviorBuilder.withGesturesEnabled(true);
        sliderBehaviorBuilder.withStartState(SlidePanel.State.HIDDEN);
        sliderBehaviorBuilder.withSlideFromOtherView(moreOptionsLayout);
        sliderBehavior = sliderBehaviorBuilder.build();
    }

    /**
     * Puts the vehicle's label in both title views. Only when an address exists does it put the
     * address in two views and set the share and toast listeners. With no address, those views and
     * the share button keep what an earlier vehicle set.
     */
    private void showVehicleInfo(final AllVehiclesInHashModel latest) {
        if (latest != null) {
            try {
                if (latest.getVehicle() != null && latest.getVehicle().getLabel() != null) {
                    singleCarSliderTitleTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLabel()));
                }

                singleSliderCarSliderTitleTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle() != null &&
                        latest.getVehicle().getLabel() != null ? latest.getVehicle().getLabel() : ""));

                if (latest.getVehicle() != null && latest.getVehicle().getLastLocation() != null && latest.getVehicle().getLastLocation().getAddress() != null) {
                    // show address text
                    singleCarSliderAddressTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getAddress()));

                    singleSliderUpTitleTextView.setText(String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getAddress()));

                    shareLocationImageView.setOnClickListener(view -> shareVehicleLocationFromInfo(latest, view));

                    singleSliderUpTitleTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.showToast(activity, String.format(Locale.getDefault(), "%s", latest.getVehicle().getLastLocation().getAddress()));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Margins are in pixels, and the left and right margins stay as they are. The params object is
     * changed in place.
     */
    private void setListMargins(int bottom, int top) {
        try {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) searchedCarsList.getLayoutParams();
            marginParams.setMargins(marginParams.leftMargin, top, marginParams.rightMargin, bottom);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Takes the host context and activity, binds the live-data service, reads the geofence list
     * from the arguments and calls initMap, all before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setHasOptionsMenu(true);
            context = getContext();
            activity = getActivity();
            fragmentActivity = getActivity();
            bindSignalRService();
            Bundle args = getArguments();
            if (args != null) {
                geofenceVehiclesList = args.getParcelableArrayList("vehicles_list_for_geo_fence_args");
            }
            initMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 8 with the first permission granted asks for the map again, so onMapReady runs once
     * more with permission held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 8 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mapView.getMapAsync(this);
        }
    }

    /**
     * Runs from onCreate, before bindViews, so mapView is still null and a separate MapView is
     * made and asked for its map. onCreateView later points mapView at the layout's view and asks
     * again.
     */
    private final void initMap() {
        if (mapView == null) {
            mapView = new MapView(context);
        }

        if (googleMap == null) {
            mapView.getMapAsync(this); // onMapReady will be called when the map is ready
            if (googleMap != null) {
                initMapView();
            }
        }
    }

    protected void initMapView() {
        MapsInitializer.initialize(getActivity());
    }

    /**
     * Stores the map, applies the saved style and runs addMarkersToMap without framing. Without
     * location permission it returns there, so neither the location layer nor the long-press
     * handler is set up.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        try {
            this.googleMap = map;
            applyMapStyle();
            addMarkersToMap(false);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // 0 ms and 0 m ask for every update from the provider matching the criteria; with a
            // null looper, the calling thread's looper delivers them to onLocationChanged.
            locationManager.requestLocationUpdates(0L, 0.0F, criteria, this, null);
            // The fragment becomes the map's location source, so the map's position dot follows
            // the LocationManager updates forwarded in onLocationChanged.
            googleMap.setLocationSource(this);
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setTrafficEnabled(false);
            googleMap.setOnMapLongClickListener(latLng -> onMapLongClick(latLng));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9 is the request code used by the resolution dialog that requestLocationSettings starts.
        if (requestCode == 9) {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestLocationSettings();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGeoFenceSelected(LatLng latLng, String id) {
        if (geoFenceOverlay != null && PreferenceStore.getInstance().getBoolean("is_geofence_show_slide_menu")) {
            // A non-numeric id throws NumberFormatException to the caller.
            geoFenceOverlay.showGeofence(latLng, Integer.parseInt(id));
        }
    }

    @Override
    public void onLandmarkSelected(LatLng latLng, int color, String address) {
        if (landmarkOverlay != null && PreferenceStore.getInstance().getBoolean("is_landmark_show_slide_menu")) {
            landmarkOverlay.addLandmark(latLng, color, address);
            landmarkOverlay.redraw();
        }
    }

    @Override
    public void onMapStyleSelected(int styleId) {
        if (mapStyleController != null)
            mapStyleController.setMapStyle(styleId);
    }

    /**
     * Stops map rendering, live data and device updates. locationManager stays null unless
     * onMapReady ran with permission, and the catch covers that case.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        unbindSignalRService();

        try {
            googleMap.setLocationSource(null);
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // A second unbind after onPause does nothing, because serviceBound is already false.
        unbindSignalRService();
        super.onStop();
    }

    /**
     * The LocalBinder cast works only for a service in the same process. On connect, the service
     * is stored and subscribed to; on an unexpected disconnect, only the flag is cleared.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                LogUtils.debug("onServiceConnected", "" + service.getInterfaceDescriptor());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // We've bound to the service, cast the IBinder and get the service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalRService = binder.getService();
            serviceBound = true;
            // A service bound again after a pause has dropped the listeners of the one before
            startSignalRListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Searches linearly by exact serial. It returns null when none matches and throws when the
     * table was never set.
     */
    public ListOfVehiclesModel.VehicleModel findVehicleModel(String sn) {
        for (ListOfVehiclesModel.VehicleModel model : vehicleModels) {
            if (model.getSerialNumber().equals(sn)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Closes search if it is open and reports whether it was; the shadow tap and selectVehicle use
     * it.
     */
    public boolean clearSearch() {
        try {
            boolean result = false;
            if (searchVisible) {
                searchVisible = false;
                AppUtils2.hideKeyboard(Objects.requireNonNull(getActivity()));
                searchEditText.getText().clear();
                animateBackgroundColor(shadowLayout, context.getResources().getColor(R.color.trans_black), context.getResources().getColor(R.color.transparent));
                animateWidth(searchFieldLayout, 0);
                shadowLayout.setVisibility(View.GONE);
                result = true;
            }
            return result;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    @Override
    public void onResume() {
        // Binds again on every resume, pairing with the unbind in onPause.
        bindSignalRService();
        super.onResume();
        mapView.onResume();

        // Device updates resume only once onMapReady has made the LocationManager with permission.
        if (locationManager != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.requestLocationUpdates(0L, 0.0F, criteria, this, null);
        }

        if (googleMap != null) {
            googleMap.setLocationSource(this);
        }
    }

    /**
     * After deactivate runs, fixes are ignored and currentLatLng stops updating until activate attaches a listener
     * again.
     */
    @Override
    public void deactivate() {
        locationListener = null;
    }

    /**
     * The map calls this when its location layer starts.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Reapplies the stored style and resets the is_map_style_changed flag to false.
     */
    public void reapplyMapStyle() {
        if (mapStyleController != null) {
            mapStyleController.setMapStyle(PreferenceStore.getInstance().getInt("map_style_id"));
            PreferenceStore.getInstance().putBoolean(false, "is_map_style_changed");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            ConfirmDialog.showGpsDisabled(activity);
        }
    }

    /**
     * Forwards each reading to the map layer and records it in currentLatLng, but only while a
     * listener is attached.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
            this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Shows or hides every plain marker through the wrapper's marker, which is the map key itself
     * in every draw path here.
     */
    public void setMarkersVisible(boolean vis) {
        for (Map.Entry<Marker, AllVehiclesInHashModel> entry : markerVehicleMap.entrySet()) {
            entry.getValue().getMarker().setVisible(vis);
        }
    }

    /**
     * Does the same as setMarkersVisible; the cluster and route paths call this one.
     */
    public void setClusterMarkersVisible(boolean vis) {
        for (Map.Entry<Marker, AllVehiclesInHashModel> entry : markerVehicleMap.entrySet()) {
            entry.getValue().getMarker().setVisible(vis);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating task so that it does not run after the fragment is gone.
        handler.removeCallbacks(updateRunnable);
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onClick(View view) {
        // The general slider opens from the single-vehicle options bar, its title and its arrow.
        // The single-vehicle panel's two arrows close and open that panel, and the general up
        // arrow closes both panels.
        switch (view.getId()) {
            case R.id.shadowRelativeLayout:
                clearSearch();
                break;
            case R.id.searchFab:
                toggleSearch();
                break;
            case R.id.mapStylingFab:
                onMapStyleFabClick();
                break;
            case R.id.singleCarMoreOptionsLayout:
                sliderBehavior.show();
                break;
            case R.id.sliderTitleTextView:
                sliderBehavior.show();
                break;
            case R.id.sliderArrowImageView:
                sliderBehavior.show();
                break;
            case R.id.singleSliderUpArrowImageView:
                singleCarSliderBehavior.hide();
                break;
            case R.id.singleCarSliderArrowImageView:
                singleCarSliderBehavior.show();
                break;
            case R.id.sliderUpArrowImageView:
                try {
                    if(sliderBehavior != null) {
                        sliderBehavior.hide();
                    }
                    if(singleCarSliderBehavior != null) {
                        singleCarSliderBehavior.hide();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
        }
    }

}

/*
 * Lets the user pick a point on an embedded Google map, choose one of six landmark types from a
 * horizontal list and enter a name, then saves the landmark through LandmarkApi. The starting map
 * position comes from the latitude and longitude given to newInstance. A map tap or a type
 * selection redraws a single LandmarkOverlay marker. On a successful save the landmark list is
 * fetched again and stored in SessionStore, the listener is told only if it is
 * MapFragment.instance, and the activity's back action closes the screen. selectedLatLng,
 * selectedIndex and landmarkTypes are shared by the map callbacks, the type list and the save
 * path.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.MainActivity;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.models.MenuEntry;
import com.saferoad.business.R;
import com.utilities.MapDefaults;
import com.utilities.ToastUtils;
import com.views.AddListener;
import com.views.AppCompatEditTextLight;
import com.views.ButtonBold;
import com.views.LoadingDialog;
import com.views.MyMapView;

import app.adapters.LandmarkAdapter;
import app.data.ApiClient;
import app.data.LandmarkApi;
import app.data.StringResponseCallback;
import app.data.PreferenceStore;
import app.data.ResponseCallback;
import app.data.SessionStore;
import app.data.map.LandmarkOverlay;
import app.data.map.MapStyleController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddLandmarkFragment extends Fragment
        implements HostFragment.MapStyleListener, OnMapReadyCallback, View.OnClickListener,
        GoogleMap.OnMapClickListener {

    /**
     * Receives the chosen position, the type's string resource id (not a list index) and the raw,
     * untrimmed name text.
     */
    public interface OnLandmarkSavedListener {
        void onLandmarkSelected(LatLng latlng, int type, String name);
    }

    private Context context;

    private List<MenuEntry> landmarkTypes;
    private LinearLayoutManager layoutManager;
    private OnLandmarkSavedListener listener;
    /**
     * Index into landmarkTypes; 0 selects the first entry (bank) until the type list reports a
     * selection.
     */
    private int selectedIndex = 0;
    private MapStyleController mapStyler;
    private LandmarkOverlay locationMarker;
    private MyMapView mapView;
    private GoogleMap googleMap;
    /**
     * Null until the user taps the map or non-zero start coordinates are given; validateAndSave
     * refuses to save while it is null.
     */
    private LatLng selectedLatLng;
    /**
     * Read from the arguments in onCreate; 0.0 in either one means there is no start position (see
     * onMapReady).
     */
    private double latitude,longitude;
    private FloatingActionButton styleFab;
    private ScrollView scrollView;
    private FragmentActivity activity;
    private AppCompatEditTextLight nameEditText;
    private RecyclerView recyclerView;
    private ButtonBold addButton;

    /**
     * Static reference to the most recently created fragment, set in newInstance and cleared in
     * onDetach.
     */
    public static AddLandmarkFragment instance;


    /**
     * Stores the start coordinates under geo_lat_args and geo_lng_args, which onCreate reads back.
     */
    public static AddLandmarkFragment newInstance(double lat, double lng) {
        instance = new AddLandmarkFragment();
        Bundle args = new Bundle();
        args.putDouble("geo_lat_args" ,lat);
        args.putDouble("geo_lng_args" ,lng);
        instance.setArguments(args);
        return instance;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // The target from getTargetFragment() takes precedence over the hosting context. If neither implements
            // OnLandmarkSavedListener, the failed cast is caught and listener keeps its previous
            // value, which starts as null.
            if(getTargetFragment() instanceof OnLandmarkSavedListener) {
                listener = (OnLandmarkSavedListener) getTargetFragment();
            }else{
                listener = (OnLandmarkSavedListener) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        activity = getActivity();

        // Without arguments both coordinates stay 0.0, which onMapReady treats as no start
        // location.
        Bundle args = getArguments();
        if(args != null){
            latitude = args.getDouble("geo_lat_args");
            longitude = args.getDouble("geo_lng_args");
        }
    }

    /**
     * Calls the listener only when it is the MapFragment.instance object and skips any other
     * listener. In every case it still clears the name field, shows a confirmation toast and
     * closes the screen via MainActivity.onBackPressed. Requires selectedLatLng and landmarkTypes
     * to be set.
     */
    private void finishWithResult() {
        if (listener != null) {
            if (listener == MapFragment.instance) {
                listener.onLandmarkSelected(selectedLatLng, landmarkTypes.get(selectedIndex).getResId(), nameEditText.getText().toString());
            }
        }
        nameEditText.setText("");
        ToastUtils.showMessage(activity, getString(R.string.done));
        ((MainActivity) activity).onBackPressed();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(
                R.layout.fragment_landmark,
                container,
                false
        );

        // Views must be bound before setupMapTouch and setupTypeList, which use the fields it
        // fills. setupTypeList also builds landmarkTypes, so the list exists before onMapReady
        // reads it.
        bindViews(rootView);

        setupMapTouch();
        setupTypeList();

        // The MapView is created and resumed right here, inside onCreateView, not in the
        // fragment's own onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // Runs before mapView.getMapAsync(this), so CameraUpdateFactory is initialised by the time
        // onMapReady uses it. A failure here is only logged.
        try {
            MapsInitializer.initialize(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onMapReady runs later with the GoogleMap; until then googleMap and mapStyler are null.
        mapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, finishWithResult skips the listener, and instance no longer points at this
        // fragment.
        listener = null;
        instance = null;
    }

    /**
     * Shows the loading dialog, then chains two requests: the add call and, when it succeeds, a
     * refetch of all landmarks with id "-1". The add call's string result is checked only after
     * the refetch returns. "true" stores the fresh list in SessionStore and finishes; anything
     * else shows an error and keeps the screen open.
     */
    private void saveLandmark() {
        LoadingDialog.show(activity);
        try{
            // Arguments go in this order: longitude, latitude, the English type label from
            // landmarkTypeName, then the URL-encoded name.
            LandmarkApi.addLandmark(selectedLatLng.longitude, selectedLatLng.latitude, landmarkTypeName(landmarkTypes.get(selectedIndex).getResId()),encodedName(), new StringResponseCallback() {
                @Override
                public void onError(int status, String message) {
                    LoadingDialog.hide();
                    ToastUtils.showError(context,activity.getString(R.string.something_went_worng));
                }

                @Override
                public void onSuccess(int status, String result) {
                    ApiClient.fetchLandmarks("-1",new ResponseCallback(){
                        @Override
                        public void onError(int s, String msg) {
                            LoadingDialog.hide();
                            ToastUtils.showError(activity,activity.getString(R.string.something_went_worng));
                        }

                        @Override
                        public void onSuccess(int s, Object o) {
                            LoadingDialog.hide();
                            if(result.equals("true"))
                            {
                                SessionStore.getInstance().setLandmarks(o);
                                finishWithResult();
                            }
                            else
                            {
                                ToastUtils.showError(activity,activity.getString(R.string.something_went_worng));
                            }
                        }
                    });
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Trims the text, then URL-encodes it as UTF-8, so "My Home " becomes "My+Home". If encoding
     * throws, the trimmed text is returned unencoded.
     */
    private String encodedName()
    {
        String name = nameEditText.getText().toString().trim();
        String encodedName = name;
        try {
             encodedName = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedName;
    }
    /**
     * Maps a type's string resource id to a fixed English label for the server, whatever the
     * device language. An id not listed here yields an empty string. Its six cases match the six
     * entries from buildTypes.
     */
    private String landmarkTypeName(int type)
    {
        String result = "";
        switch (type){
            case R.string.bank:
                result = "Bank";
                break;
            case R.string.building:
                result = "Building";
                break;
            case R.string.landmark_home:
                result = "Home";
                break;

            case R.string.office:
                result = "Office";
                break;

            case R.string.school:
                result = "School";
                break;

            case R.string.university:
                result = "University";
                break;


        }
        return result;
    }


    /**
     * Rebuilds landmarkTypes from scratch and returns it. List order is the index order used by
     * selectedIndex, so the adapter position, the marker icon and the saved type all refer to the
     * same entry. Each entry carries its string id, localized title and icon.
     */
    private List<MenuEntry> buildTypes() {
        landmarkTypes = new ArrayList<>();

        landmarkTypes.add(
                new MenuEntry(0,
                        R.string.bank,
                        activity.getString(R.string.bank),
                        activity.getDrawable(R.drawable.ic_bank)
                )
        );

        landmarkTypes.add(
                new MenuEntry(0,
                        R.string.building,
                        activity.getString(R.string.building),
                        activity.getDrawable(R.drawable.ic_building)
                )
        );

        landmarkTypes.add(
                new MenuEntry(0,
                        R.string.landmark_home,
                        activity.getString(R.string.landmark_home),
                        activity.getDrawable(R.drawable.ic_home_landmark)
                )
        );

        landmarkTypes.add(
                new MenuEntry(0,
                        R.string.office,
                        activity.getString(R.string.office),
                        activity.getDrawable(R.drawable.ic_office)
                )
        );

        landmarkTypes.add(
                new MenuEntry(0,
                        R.string.school,
                        activity.getString(R.string.school),
                        activity.getDrawable(R.drawable.ic_school)
                )
        );

        landmarkTypes.add(
                new MenuEntry(0,
                        R.string.university,
                        activity.getString(R.string.university),
                        activity.getDrawable(R.drawable.ic_university)
                )
        );

        return landmarkTypes;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupMapTouch() {
        // Both clicks go to onClick, which dispatches by view id.
        styleFab.setOnClickListener(this);
        addButton.setOnClickListener(this);

        mapView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    // Releasing on UP and on CANCEL gives scrolling back to the ScrollView however
                    // the gesture ends.
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                }
                // The event is still passed to the map view, and its result is returned.
                return mapView.onTouchEvent(event);
            }
        });


    }

    private void setupTypeList() {
        LandmarkAdapter adapter = new LandmarkAdapter(
                activity,
                buildTypes(),
                new AddListener() {
                    @Override
                    public void onSelected(int index) {
                        // Only redraws an existing marker with the new type; the position is
                        // unchanged.
                        selectedIndex = index;
                        refreshMarker();
                    }
                });

        recyclerView.setAdapter(adapter);
    }
    
    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        styleFab = view.findViewById(R.id.mapStylingFab);
        mapView = view.findViewById(R.id.mapView);
        nameEditText = view.findViewById(R.id.landmarkNameEditText);
        addButton = view.findViewById(R.id.addLandmarkButton);
        recyclerView = view.findViewById(R.id.landmarkRecyclerView);
        // Horizontal, so the type choices scroll sideways.
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Does nothing until onMapReady has created mapStyler.
     */
    private void toggleMapStyle() {
        if(mapStyler != null)
            mapStyler.showStyleDialog();
    }

    private void setupMapStyler() {
        mapStyler = new MapStyleController(activity, googleMap);
        mapStyler.setFragment(this);
        // Applies the style id last saved under map_style_id.
        int styleId = PreferenceStore.getInstance().getInt("map_style_id");
        mapStyler.setMapStyle(styleId);
    }
    private void setupLocationMarker() {
        locationMarker =  new LandmarkOverlay(
                activity, googleMap, selectedLatLng
        );
        locationMarker.showLocation(
                selectedLatLng,
                landmarkTypes.get(selectedIndex).getResId()
        );
    }

    /**
     * Does nothing until a marker exists, that is, before the first map tap or start location. A
     * type chosen in the meantime is used when the marker is created.
     */
    private void refreshMarker() {
        if(locationMarker != null)
            locationMarker.updateLocation(
                    selectedLatLng,
                    landmarkTypes.get(selectedIndex).getResId()
            );
    }

    /**
     * Animates rather than jumps. Bearing and tilt are not set on the builder, so they take its
     * defaults.
     */
    private void moveCamera(LatLng latLng, int zoom) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(zoom);
        CameraPosition position = builder.build();
        googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(position)
        );
    }

    /**
     * Checks run in order, location first and then name. The name check is on the trimmed text.
     */
    private void validateAndSave() {
        if (selectedLatLng == null) {
            ToastUtils.showError(
                    activity,
                    "set location first "
            );
        }else {
            if (nameEditText.getText().toString().trim().isEmpty()) {
                ToastUtils.showError(
                        activity,
                        getString(R.string.landmark_name_is_required)
                );
            }else{
                saveLandmark();
            }
        }
    }

    // ----------------------------------------------------
    // callbacks
    // ----------------------------------------------------

    @Override
    public void onMapClick(LatLng latLng) {
        // clear() removes every marker and overlay on the map, so only the new marker remains.
        // setupLocationMarker then creates a fresh overlay at the tapped point with the current
        // type.
        selectedLatLng = latLng;
        googleMap.clear();
        setupLocationMarker();
    }

    @Override
    public void onMapStyleSelected(int mapStyleId) {
        // Ignored before the map is ready. Otherwise it applies the style and sets
        // is_map_style_changed to true; the style id itself is not written to map_style_id here.
        if(mapStyler != null)
        {
            mapStyler.setMapStyle(mapStyleId);
            PreferenceStore.getInstance().putBoolean(true, "is_map_style_changed");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The styler needs the map, so it is created here and not in onCreateView.
        setupMapStyler();

        googleMap.setOnMapClickListener(this);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Both coordinates must be non-zero. For example, (24.7, 46.7) centres the map at zoom 15,
        // adds a marker and counts as a chosen location. (0.0, 46.7) falls back to
        // MapDefaults.DEFAULT_LOCATION at zoom 6, with no marker and selectedLatLng left null.
        if(latitude != 0.0 && longitude != 0.0)
        {
            selectedLatLng = new LatLng(latitude,longitude);
            moveCamera(selectedLatLng, 15);
            setupLocationMarker();
        }
        else {
            moveCamera(MapDefaults.DEFAULT_LOCATION, 6);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addLandmarkButton:
                validateAndSave();
                break;
            case R.id.mapStylingFab:
                toggleMapStyle();
                break;
        }
    }

}

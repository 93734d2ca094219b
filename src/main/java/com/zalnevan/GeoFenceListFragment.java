/*
 * Fetches geofences for a set of vehicle ids and shows their names in a plain list. The user can
 * narrow the ids through a vehicles dialog, which reports back through onConfirm and triggers a
 * new fetch. Each fetch replaces the adapter and the row click handler together, so a row position
 * always indexes the array that filled it. A tapped geofence is passed on through the listener
 * found in onAttach, and the screen then pops itself.
 */
package com.zalnevan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.models.Geofence;
import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;
import com.utilities.ToastUtils;
import com.utilities.circles.GeoUtils;
import com.views.LoadingDialog;
import com.views.TextViewRegular;

import app.data.ApiClient;
import app.data.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The geofences to choose from: those of the given vehicle ids ("" for all), or of the vehicles
 * then picked in the vehicles dialog. A tap hands the chosen geofence's centre and radius to the
 * listener (the target fragment, else the activity) and goes back. The map centre it is given is
 * not used.
 */
public class GeoFenceListFragment extends Fragment implements VehicleGeofenceFragment.VehicleDialogListener {

    public interface OnGeoFenceSelectedListener {
        /**
         * The second argument receives the geofence's radius as text, not an identifier.
         */
        void onGeoFenceSelected(LatLng latLng, String id);
    }

    private OnGeoFenceSelectedListener listener;
    private ListView listView;
    private TextViewRegular emptyText;
    private TextViewRegular platesText;

    public static GeoFenceListFragment newInstance(String vehicleIds, ArrayList<ListOfVehiclesModel> vehicles, double lat, double lng) {
        GeoFenceListFragment fragment = new GeoFenceListFragment();
        Bundle args = new Bundle();
        args.putString("geo_fence_vehicle_ids_args", vehicleIds);
        args.putParcelableArrayList("vehicles_list_for_geo_fence_args", vehicles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment takes precedence over the host activity. If neither implements the
        // interface, the listener stays null and a tap only goes back.
        if (getTargetFragment() instanceof OnGeoFenceSelectedListener)
            listener = (OnGeoFenceSelectedListener) getTargetFragment();
        else if (context instanceof OnGeoFenceSelectedListener)
            listener = (OnGeoFenceSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geo_fence_chooser, container, false);
        listView = view.findViewById(R.id.geoFenceListView);
        emptyText = view.findViewById(R.id.emptyListTextView);
        platesText = view.findViewById(R.id.platesTextView);
        view.findViewById(R.id.vehiclesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the same vehicle list that was given to newInstance, every time
                // it opens. Setting this fragment as its target is how the dialog reaches
                // onConfirm and onCancel.
                ArrayList<ListOfVehiclesModel> vehicles = getArguments().getParcelableArrayList("vehicles_list_for_geo_fence_args");
                VehicleGeofenceFragment dialog = VehicleGeofenceFragment.newInstance(vehicles);
                dialog.setTargetFragment(GeoFenceListFragment.this, 0);
                dialog.show(getParentFragmentManager(), "vehicles");
            }
        });
        loadGeoFences(getArguments().getString("geo_fence_vehicle_ids_args"));
        return view;
    }

    private void loadGeoFences(String vehicleIds) {
        LoadingDialog.show(getActivity());
        // Null or empty ids are sent as "-1". The loading dialog is shown before the request and
        // dismissed in both callbacks.
        ApiClient.fetchGeoFences(TextUtils.isEmpty(vehicleIds) ? "-1" : vehicleIds, new ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LoadingDialog.dismiss();
                ToastUtils.showError(listView.getContext(), listView.getContext().getString(R.string.something_went_worng));
            }

            @Override
            public void onSuccess(int code, Object response) {
                LoadingDialog.dismiss();
                final Geofence[] geofences = (Geofence[]) response;
                List<String> names = new ArrayList<>();
                for (Geofence geofence : geofences)
                    names.add(geofence.getGeofenceName());
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
                // The handler captures this response's array, and the names were added in the same
                // order, so row n maps to geofences[n].
                listView.setOnItemClickListener((parent, row, position, id) -> choose(geofences[position]));
                // An empty result still sets an empty adapter, which clears any earlier list, and
                // only then shows the empty text.
                emptyText.setVisibility(geofences.length == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void choose(Geofence geofence) {
        // GeoUtils parses the centre point text into a LatLng. The back press runs whether or not
        // a listener was found.
        if (listener != null)
            listener.onGeoFenceSelected(GeoUtils.parseLatLng(geofence.getGeofenceCenterPoint()), String.valueOf(geofence.getGeofenceRadius()));
        requireActivity().onBackPressed();
    }

    @Override
    public void onConfirm(String selectedIds, String selectedPlates) {
        platesText.setText(selectedPlates);
        // Empty selected ids reload through the "-1" case in loadGeoFences.
        loadGeoFences(selectedIds);
    }

    /**
     * Cancelling keeps the current list and the plates text unchanged.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, a later tap skips the listener and only goes back.
        listener = null;
    }
}

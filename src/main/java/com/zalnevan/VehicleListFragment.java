/*
 * Fetches all vehicles as a JSON string, parses it with Gson and fills two parallel lists: the
 * vehicle models and the row text held by the adapter. Filtering by online state happens on the
 * client, inside the success callback. A row tap takes the model at the same position, saves it as
 * JSON in the preference store and asks MainActivity to show the route screen.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.data.ApiClient;
import app.data.StringResponseCallback;
import app.data.PreferenceStore;

import com.google.gson.Gson;
import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;
import com.utilities.ToastUtils;
import com.views.LoadingDialog;
import com.welnonex.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles in the state the key names ("offline_cars", "online_casr", anything else: all); a tap
 * stores the vehicle under "vehicle_model_args" and opens its historical route.
 */
public class VehicleListFragment extends Fragment {

    private static final String STATE_ARGS = "vehicle_state_args";

    /**
     * This list runs parallel to the adapter rows. Both are cleared and filled together, so row n
     * is always vehicles.get(n).
     */
    private final List<ListOfVehiclesModel.VehicleModel> vehicles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static VehicleListFragment newInstance(String state) {
        VehicleListFragment fragment = new VehicleListFragment();
        Bundle arg = new Bundle();
        arg.putString(STATE_ARGS, state);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, because the inflated view is cast and returned as
        // is.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_vehicle_list, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openRoute(vehicles.get(position)));
        loadVehicles();
        return listView;
    }

    private void loadVehicles() {
        LoadingDialog.show(getActivity());
        ApiClient.fetchVehicles(new StringResponseCallback() {
            @Override
            public void onError(int code, String message) {
                LoadingDialog.dismiss();
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.something_went_worng));
            }

            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss();
                String state = getArguments().getString(STATE_ARGS);
                vehicles.clear();
                adapter.clear();
                for (ListOfVehiclesModel.VehicleModel vehicle : new Gson().fromJson(response, ListOfVehiclesModel.VehicleModel[].class)) {
                    // A vehicle with no last location, or with a null online flag, counts as
                    // offline. It therefore shows under "offline_cars" and under the all case.
                    boolean online = vehicle.getLastLocation() != null && Boolean.TRUE.equals(vehicle.getLastLocation().getIsOnline());
                    if (("offline_cars".equals(state) && online) || ("online_casr".equals(state) && !online))
                        continue;
                    vehicles.add(vehicle);
                    adapter.add(vehicle.getLabel() + "  " + vehicle.getPlateNumber());
                }
            }
        });
    }

    private void openRoute(ListOfVehiclesModel.VehicleModel vehicle) {
        // putString takes the value first and the key second. The host activity must be a
        // MainActivity, and the vehicle label becomes the screen title.
        PreferenceStore.getInstance().putString(new Gson().toJson(vehicle), "vehicle_model_args");
        ((MainActivity) getActivity()).showFragment(HistoricalRouteFragment.newInstance(String.valueOf(vehicle.getVehicleId())), vehicle.getLabel());
    }
}

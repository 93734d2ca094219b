/*
 * Shows the vehicle groups under one expandable parent row. loadVehicles either reparses the JSON
 * body cached in responseJson or asks ApiClient for it. parseVehicles turns the body into
 * GroupItem objects with the Gson from the hosting AddReportsActivity and wraps them in a single
 * parent named by R.string.vehicles_list. showVehicles binds that parent to the list and expands
 * it.
 */
package com.zalnevan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.AddReportsActivity;
import com.models.GroupListModel;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.ToastUtils;
import com.utilities.ViewAnimations;

import app.adapters.VehicleReportsAdapter;
import app.data.ApiClient;
import app.data.StringResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class VehiclesReportFragment extends Fragment {


    public static VehiclesReportFragment instance;
    private RecyclerView vehiclesRecyclerView;
    private Activity activity;
    /**
     * Raw body of the last successful response. It is kept for the life of this object, so a
     * recreated view reuses it without a new request.
     */
    private String responseJson = null;

    private void requestVehicles() {
        ApiClient.getVehicles(new StringResponseCallback() {
            @Override
            public void onError(int code, String error) {
                // On error only a toast is shown. responseJson stays as it was, so the next
                // loadVehicles call requests again if nothing was cached.
                ToastUtils.showToast(activity, activity.getString(R.string.something_went_worng));
            }

            @Override
            public void onSuccess(int code, String response) {
                // Stored before parsing, so the body stays cached even if parsing or display then
                // fails.
                responseJson = response;
                parseVehicles(responseJson);
            }
        });
    }


    public void loadVehicles() {
        if (responseJson != null && responseJson.length() > 0) {
            parseVehicles(responseJson);
        } else {
            requestVehicles();
        }
    }

    private void showVehicles(ArrayList<GroupListModel> parentList) {
        // Nothing is shown unless the single parent has at least one group, so an empty array
        // leaves the list blank with no message.
        if (AppUtils2.isNotEmpty(parentList) && AppUtils2.isNotEmpty(parentList.get(0).getGroups())) {
            final VehicleReportsAdapter exAdapter = new VehicleReportsAdapter(activity, parentList);
            vehiclesRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            vehiclesRecyclerView.setAdapter(exAdapter);
            // The one parent starts expanded, so its vehicles are visible without a tap.
            exAdapter.expandParent(parentList.get(0));
            ViewAnimations.runLayoutAnimation(vehiclesRecyclerView);
        }
    }


    private void parseVehicles(String responseJson) {
        // The cast requires the host to be AddReportsActivity. Another host throws
        // ClassCastException here.
        GroupListModel.GroupItem[] groupItems = ((AddReportsActivity) activity).createGson().fromJson(responseJson, GroupListModel.GroupItem[].class);
        ArrayList<GroupListModel> parentList = new ArrayList<>();
        GroupListModel parentModel = new GroupListModel();
        parentModel.setName(getString(R.string.vehicles_list));
        parentModel.setGroups(Arrays.asList(groupItems));
        parentList.add(parentModel);
        if (parentList.get(0).getGroups() != null) {
            showVehicles(parentList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    private void initViews(View view) {
        vehiclesRecyclerView = view.findViewById(R.id.vehiclesRecyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports_vehicles, container, false);
        initViews(view);
        loadVehicles();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    public static VehiclesReportFragment getInstance() {
        if (instance == null) {
            instance = new VehiclesReportFragment();
        }
        return instance;
    }
}

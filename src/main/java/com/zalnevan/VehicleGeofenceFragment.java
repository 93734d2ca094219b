/*
 * A dialog lists the vehicles of the first ListOfVehiclesModel passed to newInstance and lets the
 * user select some of them. Done reads each vehicle's selected flag and sends the selected ids and
 * plate numbers, each joined into one string, to a VehicleDialogListener resolved in onAttach,
 * then closes the dialog. The cancel icon calls onCancel and closes it. Only element 0 of the
 * argument list is read for selections and expanded in the list.
 */
package com.zalnevan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;
import com.utilities.ViewAnimations;
import com.utilities.AppUtils2;
import com.views.ButtonBold;

import app.adapters.GeofenceVehiclesAdapter;

import java.util.ArrayList;
import java.util.List;

public class VehicleGeofenceFragment extends DialogFragment {
    private VehicleDialogListener listener;
    private Context context;
    private RecyclerView vehiclesRecyclerView;
    private ButtonBold doneButton;
    private ImageView cancelImageView;
    private GeofenceVehiclesAdapter adapter;
    private List<String> selectedIds, selectedPlates;

    private ArrayList<ListOfVehiclesModel> vehicles = new ArrayList<>();

    public static VehicleGeofenceFragment newInstance(ArrayList<ListOfVehiclesModel> vehicles) {
        VehicleGeofenceFragment fragment = new VehicleGeofenceFragment();
        Bundle args = new Bundle();
        // The key must stay identical to the one onCreate reads back.
        args.putParcelableArrayList("vehicles_list_for_geo_fence_args", vehicles);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ids ["3","7"] become "3,7"; when AppUtils2.isNotEmpty reports false the result is "".
     */
    private String joinWithComma(List item) {
        return AppUtils2.isNotEmpty(item) ? TextUtils.join(",", item) : "";
    }
    /**
     * The separator is a space followed by a comma, so ["AB1","CD2"] becomes "AB1 ,CD2".
     */
    private String joinWithSpace(List item) {
        return AppUtils2.isNotEmpty(item) ? TextUtils.join(" ,", item) : "";
    }

    /**
     * Rebuilds the list on each call from the selection flags as they stand at click time. It
     * returns an empty list when there is no first group or that group has no vehicles.
     */
    private List<String> getSelectedIds() {
        selectedIds = new ArrayList<>();
        if(vehicles!=null && vehicles.size() > 0 && vehicles.get(0).getVehicles()!=null)
            for (ListOfVehiclesModel.VehicleModel v: vehicles.get(0).getVehicles())
                if(v.isSelected())
                    selectedIds.add(String.valueOf(v.getVehicleId()));

        return selectedIds;
    }

    private List<String> getSelectedPlates() {
        selectedPlates = new ArrayList<>();
        if(vehicles!=null && vehicles.size() > 0 && vehicles.get(0).getVehicles()!=null)
            for (ListOfVehiclesModel.VehicleModel v: vehicles.get(0).getVehicles())
                if(v.isSelected())
                    selectedPlates.add(v.getPlateNumber());
        return selectedPlates;
    }

    /**
     * The adapter is attached only when the first group has vehicles. Otherwise the list has no
     * adapter and shows nothing, and that first group is opened expanded.
     */
    private void setupRecyclerView() {
        if(AppUtils2.isNotEmpty(vehicles))
           if(vehicles!=null && vehicles.size()>0 && vehicles.get(0).getVehicles()!=null && AppUtils2.isNotEmpty(vehicles.get(0).getVehicles())) {
               adapter = new GeofenceVehiclesAdapter(context, vehicles);
               vehiclesRecyclerView.setLayoutManager(new LinearLayoutManager(context));
               vehiclesRecyclerView.setAdapter(adapter);
               adapter.expandParent(vehicles.get(0));
               ViewAnimations.runLayoutAnimation(vehiclesRecyclerView);
           }
    }

    private void setupListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onAttach having resolved a listener; ids and plates come out in the
                // same vehicle order.
                listener.onConfirm(joinWithComma(getSelectedIds()),joinWithSpace(getSelectedPlates()));
                dismiss();
            }
        });
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    private void bindViews(View view) {
        vehiclesRecyclerView = view.findViewById(R.id.vehiclesRecyclerView);
        doneButton = view.findViewById(R.id.doneTextView);
        cancelImageView =view.findViewById(R.id.cancelImageView);
    }

    public interface VehicleDialogListener {
        void onConfirm(String selectedIds, String selectedPlates);
        void onCancel();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // getTargetFragment() is used when it implements VehicleDialogListener; otherwise the context is cast.
            // A failed cast is caught and listener keeps its previous value.
            listener = getTargetFragment() instanceof VehicleDialogListener ? (VehicleDialogListener) getTargetFragment() : (VehicleDialogListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            com.utilities.LogUtils.debug("VEHICLES_LIST_GEO_FENCE", "getArgs");
            // Reading the list replaces the empty default, and it may become null if the key is
            // absent.
            vehicles = args.getParcelableArrayList("vehicles_list_for_geo_fence_args");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_dialog, container, false);
        // Views must be bound first because the listeners and the list setup use these fields.
        bindViews(view);
        setupListeners();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null; // avoid leaks
    }
}

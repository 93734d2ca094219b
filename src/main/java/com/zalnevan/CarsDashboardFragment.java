/*
 * Shows a grid of fleet counters (total, inactive, active, idle) and keeps it current from a live
 * vehicle stream. Creating the object starts a vehicle-list fetch that fills vehicles and records
 * the serial numbers in SessionStore. onCreate reads the DashboardModel argument, onCreateView
 * draws the grid from it, and binding to SignalRService (from onCreate and onResume) leads to
 * subscribeSnapshots, which updates vehicles and redraws the grid per snapshot. onStop and
 * onDestroy unbind through unbindAndStop, guarded by the isBound flag that serviceConnection sets.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.models.DashboardModel;
import com.models.ListOfVehiclesModel;
import com.models.VehicleSnapshot;
import com.saferoad.business.R;
import com.services.SignalRService;
import com.utilities.LogUtils;
import com.views.ExpandableHeightGridView;

import app.adapters.CarsGridAdapter;
import app.data.ApiClient;
import app.data.StringResponseCallback;
import app.data.SessionStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CarsDashboardFragment extends Fragment {

    /**
     * Filled only in onServiceConnected, so it is usable only while isBound is true.
     */
    private SignalRService signalRService;
    /**
     * Rebuilt on every bindToService run; unbindAndStop passes the latest one to stopService.
     */
    private Intent serviceIntent;
    private boolean isBound = false;
    private Activity activity;
    /**
     * Holds the last instance built by newInstance until it is destroyed.
     */
    private static CarsDashboardFragment carsDashboardFragment;
    private ExpandableHeightGridView carsGridView;
    private DashboardModel dashboardModel;
    /**
     * Written by the fetch callback started in the constructor and read by the snapshot callback,
     * which ignores snapshots while this is still null.
     */
    private ListOfVehiclesModel.VehicleModel[] vehicles;

    /**
     * The vehicle fetch starts here rather than in a lifecycle method, so it runs for every
     * instance, including any the system rebuilds.
     */
    public CarsDashboardFragment() {
        connectToDataStream();
    }

    private List<VehicleSnapshot> vehicleSnapshots = new ArrayList<>();
    private Map<Integer, VehicleSnapshot> devicesDict = new LinkedHashMap<Integer, VehicleSnapshot>();


    /**
     * The strings are read from dashboardModel. The order is total, inactive, active, idle.
     */
    private List<String> getDashboardSummary() {
        List<String> list = new ArrayList<>();

        list.add(String.valueOf(dashboardModel.getTotalCount()));
        list.add(String.valueOf(dashboardModel.getInactiveCount()));
        list.add(String.valueOf(dashboardModel.getActiveCount()));
        list.add(String.valueOf(dashboardModel.getIdleCount()));

        return list;
    }

    /**
     * Total is the array length and inactive counts vehicles whose last location is not online;
     * active is the difference and idle is always 0. For 5 vehicles with 2 offline the result is
     * "5","2","3","0". The first three values are also written back into dashboardModel.
     */
    private List<String> getVehicleStats(ListOfVehiclesModel.VehicleModel[] vehicles) {
        long totalVehicles = Arrays.stream(vehicles).count();
        long inactiveVehicles = Arrays.stream(vehicles).filter(x -> !x.getLastLocation().getIsOnline()).count();
        long activeVehicles = totalVehicles - inactiveVehicles;
        long idleVehicles = 0;

        List<String> list = new ArrayList<>();
        list.add(String.valueOf(totalVehicles));
        list.add(String.valueOf(inactiveVehicles));
        list.add(String.valueOf(activeVehicles));
        list.add(String.valueOf(idleVehicles));

        applyDashboardCounts(list);
        return list;
    }

    private void showDashboardSummary() {
        // A new adapter is built on each redraw instead of mutating the old one's data.
        CarsGridAdapter adapter = new CarsGridAdapter(activity, getDashboardSummary());
        carsGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from the snapshot callback after each matching update, so the grid is rebuilt once
     * per received snapshot.
     */
    private void showVehicleStats(ListOfVehiclesModel.VehicleModel[] vehicles) {
        CarsGridAdapter adapter = new CarsGridAdapter(activity, getVehicleStats(vehicles));
        carsGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initGridView(View view) {
        carsGridView = view.findViewById(R.id.carsGridView);
        // Expanded mode lets the grid take its full content height.
        carsGridView.setExpanded(true);
    }

    /**
     * Parses the time as a local "yyyy-MM-dd'T'HH:mm:ss" value, shifts it forward two hours, and
     * returns true when that is more than 30 minutes from now in either direction. Record 10:00
     * becomes 12:00; at 12:45 the gap is 45 minutes, so the result is true. At 11:00 the gap is 60
     * minutes, so a shifted time in the future also counts. A null time, a parse error or an SDK
     * below O all give false.
     */
    private boolean isStaleOver30Min(String time) {
        boolean isStaleOver30Min = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            if (time != null) {
                try {
                    Date dateLastUpdate = formatter.parse(time);
                    long originalDateMillis = dateLastUpdate.getTime();
                    long twoHoursInMillis = 2 * 60 * 60 * 1000;
                    Date newDate = new Date(originalDateMillis + twoHoursInMillis);
                    long currentTimeMillis = System.currentTimeMillis();
                    long differenceMillis = Math.abs(currentTimeMillis - newDate.getTime());
                    long thirtyMinutesInMillis = 30 * 60 * 1000;
                    if (differenceMillis > thirtyMinutesInMillis)
                        isStaleOver30Min = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isStaleOver30Min;
    }

    /**
     * Same parsing, two-hour shift and absolute gap as isStaleOver30Min, but the threshold is 4
     * hours (14,400,000 ms). Record 08:00 becomes 10:00, and at 14:30 the 4.5-hour gap gives true.
     */
    private boolean isStaleOver4Hours(String time) {
        boolean isStaleOver4Hours = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            if (time != null) {
                try {
                    Date dateLastUpdate = formatter.parse(time);
                    long originalDateMillis = dateLastUpdate.getTime();
                    // Add 2 hours in milliseconds (2*60*60*1000 = 7,200,000)
                    long twoHoursInMillis = 2 * 60 * 60 * 1000;
                    Date newDate = new Date(originalDateMillis + twoHoursInMillis);
                    long currentTimeMillis = System.currentTimeMillis();
                    long differenceMillis = Math.abs(currentTimeMillis - newDate.getTime());
                    long fourHoursInMillis = 4 * 60 * 60 * 1000;
                    if (differenceMillis > fourHoursInMillis)
                        isStaleOver4Hours = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isStaleOver4Hours;
    }

    /**
     * Same shift-and-compare scheme with a one-day threshold; the long literals keep every product
     * in long arithmetic.
     */
    private boolean isStaleOver1Day(String time) {
        boolean isStaleOver1Day = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            if (time != null) {
                try {
                    Date dateLastUpdate = formatter.parse(time);
                    long originalDateMillis = dateLastUpdate.getTime();
                    // Add 2 hours in milliseconds (2*60*60*1000 = 7,200,000)
                    long twoHoursInMillis = 2L * 60L * 60L * 1000L;
                    Date newDate = new Date(originalDateMillis + twoHoursInMillis);
                    long currentTimeMillis = System.currentTimeMillis();
                    long differenceMillis = Math.abs(currentTimeMillis - newDate.getTime());
                    long oneDayInMillis = 24L * 60L * 60L * 1000L;
                    // 24 hours in milliseconds (24*60*60*1000 = 86,400,000)
                    if (differenceMillis > oneDayInMillis)
                        isStaleOver1Day = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isStaleOver1Day;
    }

    /**
     * An engine status of "false" uses the 4-hour threshold and "true" uses the 30-minute one. Any
     * other status string is never outdated.
     */
    private boolean isVehicleOutdated(VehicleSnapshot vehicle){
        boolean isOutdated = false;

        isOutdated |= vehicle.getEngineStatus().equals("false")&& isStaleOver4Hours(vehicle.getRecordDateTime());
        isOutdated |= vehicle.getEngineStatus().equals("true") && isStaleOver30Min(vehicle.getRecordDateTime());
        return isOutdated;
    }

    /**
     * The static reference is cleared in onDestroy only when it still points at the instance being
     * destroyed, so a newer instance is not dropped.
     */
    public static CarsDashboardFragment newInstance(DashboardModel dashboardModel) {
        carsDashboardFragment = new CarsDashboardFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putParcelable("cars_dashboard_model_args", dashboardModel);
        carsDashboardFragment.setArguments(args);
        return carsDashboardFragment;
    }

    private void restartService() {
        bindToService();
    }


    /**
     * On success the JSON body becomes the vehicles array, and every non-null serial number is
     * stored in SessionStore in array order. A failure leaves vehicles null, so later snapshots
     * are ignored.
     */
    private void connectToDataStream() {
        try {
            ApiClient.fetchVehicles(new StringResponseCallback() {
                @Override
                public void onFailure(int responseCode, String responseBody) {}

                @Override
                public void onSuccess(int responseCode, String responseBody) {
                    vehicles = new Gson().fromJson(responseBody, ListOfVehiclesModel.VehicleModel[].class);
                    ArrayList<ListOfVehiclesModel.VehicleModel> arrayList;
                    List<ListOfVehiclesModel.VehicleModel> list = Arrays.asList(vehicles);
                    arrayList = new ArrayList<>(list);
                    ArrayList<String> names = new ArrayList<>();
                    for (ListOfVehiclesModel.VehicleModel item : arrayList)
                        if (item.getSerialNumber() != null)
                            names.add(item.getSerialNumber());
                    SessionStore.getInstance().setNames(names);
                }
            });
        } catch (Exception e){ e.printStackTrace(); }
    }
    private void unbindAndStop() {
        // The isBound guard makes every call after the first a no-op, since both onStop and onDestroy call
        // this.
        if (isBound) {
            // The intent is only non-null after a bindToService run has built it.
            activity.unbindService(serviceConnection);
            if(serviceIntent!=null)
               signalRService.stopService(serviceIntent);
            isBound = false;
        }
    }
    /**
     * The first subscribe attempt in bindToService runs right after bindService returns, before
     * this callback has set isBound, so it subscribes nothing. Setting isBound here and calling
     * bindToService again is what leads to an actual subscription.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                LogUtils.debug("onServiceConnected", service.getInterfaceDescriptor() + "");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalRService = binder.getService();
            isBound = true;
            bindToService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };

    /**
     * Each snapshot falls into the first matching rule: device type "7" stale over a day, engine
     * "false" stale over 4 hours, or engine "true" stale over 30 minutes all count as inactive,
     * and anything else counts as active. Duplicates are filtered with contains, so equal
     * snapshots count once, and total is replaced by the distinct count.
     */
    private List<String> computeDashboardCounts() {
        List<String> list = new ArrayList<>();
        List<VehicleSnapshot> inactiveList = new ArrayList<>();
        List<VehicleSnapshot> activeList = new ArrayList<>();
        List<VehicleSnapshot> distinctList = new ArrayList<>();
        VehicleSnapshot vehicle;
        dashboardModel.setTotalCount(vehicleSnapshots.size());
        for (int i = 0; i < vehicleSnapshots.size(); i++) {
            vehicle = vehicleSnapshots.get(i);
            if(!distinctList.contains(vehicle)) { distinctList.add(vehicle); }

            if (vehicle.getDeviceType().equals("7") && isStaleOver1Day(vehicle.getRecordDateTime())) {
                if(!inactiveList.contains(vehicle)) {
                    inactiveList.add(vehicle);
                }
            } else if (vehicle.getEngineStatus().equals("false")&& isStaleOver4Hours(vehicle.getRecordDateTime())) {
                if(!inactiveList.contains(vehicle)) {
                    inactiveList.add(vehicle);
                }
            }else if (vehicle.getEngineStatus().equals("true") && isStaleOver30Min(vehicle.getRecordDateTime())){
                if(!inactiveList.contains(vehicle)) {
                    inactiveList.add(vehicle);
                }
            }
            else {
                if(!activeList.contains(vehicle))
                activeList.add(vehicle);
            }


        }
        dashboardModel.setInactiveCount(inactiveList.size());
        dashboardModel.setActiveCount(activeList.size());
        dashboardModel.setTotalCount(distinctList.size());
        activeList.clear();
        inactiveList.clear();
        distinctList.clear();

        list.add(String.valueOf(dashboardModel.getTotalCount()));
        list.add(String.valueOf(dashboardModel.getInactiveCount()));
        list.add(String.valueOf(dashboardModel.getActiveCount()));
        list.add(String.valueOf(dashboardModel.getIdleCount()));
        new CarsGridAdapter().notifyDataSetChanged();
        return list;
    }

    /**
     * Values are parsed as long and then narrowed to int. Index 3 (idle) is not copied into the
     * model.
     */
    private void applyDashboardCounts(List<String> list) {
        dashboardModel.setTotalCount((int) Long.parseLong(list.get(0)));
        dashboardModel.setInactiveCount((int) Long.parseLong(list.get(1)));
        dashboardModel.setActiveCount((int) Long.parseLong(list.get(2)));
        new CarsGridAdapter().notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Binding again on each resume pairs with the unbind in onStop.
        bindToService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindAndStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindAndStop();
        // Drops the static reference so it does not keep the destroyed fragment.
        if (carsDashboardFragment == this) carsDashboardFragment = null;
    }

    /**
     * Does nothing unless a service is already bound. Each stream message is parsed as a
     * VehicleSnapshot; messages with no snapshot or serial number are only logged. Every vehicle
     * whose serial number equals the snapshot's is updated, so duplicate serials all change.
     */
    public void subscribeSnapshots() {
        try {
            if(isBound)
                signalRService.subscribe(dataSnapShot -> {
                    VehicleSnapshot snapshot = new Gson().fromJson(dataSnapShot, VehicleSnapshot.class);
                    if (snapshot != null) {
                        if (vehicles == null) return; // the vehicle fetch has not answered
                        if (snapshot.getSerialNumber() != null) {
                            snapshot.setOutdated(isVehicleOutdated(snapshot));
                            Arrays.stream(vehicles).filter(v -> snapshot.getSerialNumber().equals(v.getSerialNumber())).forEach(v -> v.updateOnline(snapshot));
                            showVehicleStats(vehicles);
                        } else Log.d("SignalRModel.A vehicle", "dataSnapShot: Serial is null");
                    } else Log.d("SignalRModel.A vehicle", "dataSnapShot: Vehicle is null");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void bindToService() {

        // The bind runs on a new thread; requireContext throws if the fragment is no longer
        // attached when the thread runs.
        final Runnable r = new Runnable() {
            public void run() {
                serviceIntent = new Intent();
                serviceIntent.setClass(requireContext(), SignalRService.class);
                activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                subscribeSnapshots();

            }
        };

        new Thread(r).start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        // Starts binding before the arguments are read; the asynchronous bind path does not use
        // dashboardModel.
        restartService();

        if(args != null) {
            Log.d("tag", "getArgs");
            dashboardModel = args.getParcelable("cars_dashboard_model_args");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cars_dashboard, container, false);
        initGridView(view);
        // The first draw uses the counters passed in through newInstance, before any snapshot
        // arrives.
        showDashboardSummary();
        return view;
    }
}

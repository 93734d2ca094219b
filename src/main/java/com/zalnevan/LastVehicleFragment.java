/*
 * Shows dashboard totals and the plate number of the last vehicle from a DashboardModel handed in
 * through the fragment arguments, and keeps a vehicle list updated from a live SignalR feed.
 * Building the fragment starts a vehicle fetch that fills `vehicles` and stores the serial numbers
 * in SessionStore. onCreate and onResume bind SignalRService from a background thread, and once
 * the service is bound the fragment subscribes to snapshots. Each snapshot is flagged stale or not
 * by engine status and age, applied to vehicles with the same serial number, and followed by a
 * view refresh. onStop and onDestroy unbind; `bound`, `signalRService` and `vehicles` are shared
 * by the callbacks.
 */
package com.zalnevan;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.models.DashboardModel;
import com.models.ListOfVehiclesModel;
import com.models.VehicleSnapshot;
import com.saferoad.business.R;
import com.services.SignalRService;
import com.utilities.LogUtils;
import com.views.TextViewRegular;

import app.common.json.JsonHelper;
import app.data.ApiClient;
import app.data.SessionStore;
import app.data.StringResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class LastVehicleFragment extends Fragment {

    /**
     * Every call to newInstance overwrites this, so it refers to the most recently created
     * fragment until it is destroyed.
     */
    public static LastVehicleFragment instance;

    private TextViewRegular longTimeOfflineTextView;
    private TextViewRegular expiringUsersTextView;
    private TextViewRegular plateNumberTextView;
    private RelativeLayout lastVehicleLayout;
    public Intent serviceIntent;
    /**
     * Set true only in onServiceConnected and reset on disconnect or stop; it gates both
     * subscribing and unbinding.
     */
    private boolean bound = false;

    private SignalRService signalRService;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                LogUtils.debug("onServiceConnected", "" + service.getInterfaceDescriptor());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Assumes the binder is SignalRService.LocalBinder; any other binder type throws
            // ClassCastException here.
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalRService = binder.getService();
            bound = true;

            // Binding again here matters because subscribeToSnapshots only acts when `bound` is
            // true, and it is true only after this callback.
            startSignalRService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    private DashboardModel dashboardModel;
    /**
     * Stays null until the vehicle fetch succeeds, and snapshots are dropped until then.
     */
    private ListOfVehiclesModel.VehicleModel[] vehicles;
    private List<VehicleSnapshot> vehicleList = new ArrayList<>();

    public Activity activity;

    private void bindViews(final View view) {
        longTimeOfflineTextView = view.findViewById(R.id.longtimeOfflineTextView);
        expiringUsersTextView = view.findViewById(R.id.expiringUsersTextView);

        plateNumberTextView = view.findViewById(R.id.plateNumberTextView);

        lastVehicleLayout = view.findViewById(R.id.lastViewVehicleLayout);
    }

    /**
     * Parses the record time with the device default time zone, shifts it three hours forward, and
     * reports skew when that differs from now by more than 30 minutes. For example, a record at
     * 09:00 becomes 12:00, so at 12:45 the 45-minute gap returns true and at 12:20 it returns
     * false. Returns false below API 26, for null input and on any parse error.
     */
    private boolean isServerTimeSkewed(String lastUpdate) {
        SimpleDateFormat formatter;
        Date date;
        boolean serverTimeSkewed = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            try {
                if (lastUpdate != null) {
                    date = formatter.parse(lastUpdate);
                    // shifted by three hours, more than 30 minutes apart from now
                    Date newDate = new Date(date.getTime() + 10800000);
                    long diff = Math.abs(newDate.getTime() - (new Date()).getTime());
                    if (diff > 1800000L) {
                        serverTimeSkewed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return serverTimeSkewed;
    }

    /**
     * Same parse as isServerTimeSkewed but with a two-hour shift and a four-hour limit. For
     * example, a record at 06:00 becomes 08:00, so at 13:00 the five-hour gap returns true.
     */
    private boolean isServerTimeSkewedLong(String lastUpdate) {
        SimpleDateFormat formatter;
        Date date;
        boolean serverTimeSkewed = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            try {
                if (lastUpdate != null) {
                    date = formatter.parse(lastUpdate);
                    // shifted by two hours, more than four hours apart from now
                    Date newDate = new Date(date.getTime() + 7200000);
                    long diff = Math.abs(newDate.getTime() - (new Date()).getTime());
                    if (diff > 14400000L) {
                        serverTimeSkewed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return serverTimeSkewed;
    }

    /**
     * An engine status of "false" uses the four-hour check and "true" uses the 30-minute check.
     * Any other value counts as fresh, and the status must be non-null for equals to be called.
     */
    private boolean isVehicleDataStale(VehicleSnapshot vehicleSnapshot) {
        boolean isSkewed = false;
        isSkewed |= vehicleSnapshot.getEngineStatus().equals("false") && (isServerTimeSkewedLong(vehicleSnapshot.getRecordDateTime()));
        isSkewed |= vehicleSnapshot.getEngineStatus().equals("true") && (isServerTimeSkewed(vehicleSnapshot.getRecordDateTime()));
        return isSkewed;
    }


    /**
     * Also points the static `instance` at the new fragment; the model travels in the arguments
     * and is read back in onCreate.
     */
    public static LastVehicleFragment newInstance(final DashboardModel dashboardModel) {
        instance = new LastVehicleFragment();
        Bundle args = new Bundle();
        args.putParcelable("last_vehicle_dashboard_model_args", dashboardModel);
        instance.setArguments(args);

        return instance;
    }

    /**
     * Needs bindViews to have run and dashboardModel to be set; the last-vehicle block is hidden
     * when there is no last location.
     */
    @SuppressLint("SetTextI18n")
    private void updateViews() {
        // Concatenating with "" passes text, so an int total is shown as a number rather than
        // looked up as a string resource id.
        longTimeOfflineTextView.setText(dashboardModel.getTotalLongtimeOffline() + "");
        expiringUsersTextView.setText(dashboardModel.getTotalExpiringUsers() + "");

        if (dashboardModel.getLastVehicleLocation() != null) {
            lastVehicleLayout.setVisibility(View.VISIBLE);
            plateNumberTextView.setText(dashboardModel.getLastVehicleLocation().getPlateNumber());
        } else {
            lastVehicleLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Kept so bindService and unbindService can be called from the worker thread and during
        // stop.
        activity = getActivity();

        final Bundle args = getArguments();

        initService();

        if (args != null) {
            Log.d("tag", "getArgs");
            // Without arguments dashboardModel stays null.
            dashboardModel = args.getParcelable("last_vehicle_dashboard_model_args");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        final View view = inflater.inflate(R.layout.fragment_last_vehicle, container, false);
        bindViews(view);
        updateViews();
        return view;
    }

    private void initService() {
        startSignalRService();
    }

    /**
     * Errors are ignored and leave `vehicles` null. On success the parsed array becomes
     * `vehicles`, and every non-null serial number is published to SessionStore.
     */
    private void loadVehicles() {
        try {
            ApiClient.fetchVehicles(new StringResponseCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                @Override
                public void onSuccess(int responseCode, String responseBody) {
                    vehicles = new JsonHelper().fromJson(responseBody, ListOfVehiclesModel.VehicleModel[].class);
                    List<ListOfVehiclesModel.VehicleModel> vehicleList = Arrays.asList(vehicles);
                    ArrayList<ListOfVehiclesModel.VehicleModel> resizableList = new ArrayList<>(vehicleList);

                    ArrayList<String> names = new ArrayList<>();
                    for (ListOfVehiclesModel.VehicleModel item : resizableList) {
                        if (item.getSerialNumber() != null) {
                            names.add(item.getSerialNumber());
                        }
                    }

                    SessionStore.getInstance().setNames(names);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless bound; it unbinds, asks the service to stop the last intent built by
     * startSignalRService, then clears `bound`.
     */
    private void stopSignalRService() {

        if (bound) {
            activity.unbindService(serviceConnection);
            if (serviceIntent != null) {
                signalRService.stopService(serviceIntent);
            }

            bound = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // onStop unbinds, so returning to the foreground has to bind again.
        startSignalRService();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopSignalRService();
    }


    /**
     * Subscribes only while bound; a call before onServiceConnected has fired does nothing.
     */
    public void subscribeToSnapshots() {
        try {
            if (bound) {
                signalRService.subscribe(new SignalRService.DataCallback() {
                    @Override
                    public void onData(String data) {
                        VehicleSnapshot vehicleSnapshot = new JsonHelper().fromJson(data, VehicleSnapshot.class);
                        if (vehicleSnapshot != null) {
                            // Snapshots that arrive before the vehicle list has loaded are
                            // discarded rather than queued.
                            if (vehicles == null) return; // the vehicle fetch has not answered
                            if (vehicleSnapshot.getSerialNumber() != null) {
                                vehicleSnapshot.setOutdated(isVehicleDataStale(vehicleSnapshot));

                                // Every vehicle whose serial number equals the snapshot's is
                                // updated; if none match, nothing changes but the views still
                                // refresh.
                                Arrays.stream(vehicles).filter(vehicle -> vehicleSnapshot.getSerialNumber().equals(vehicle.getSerialNumber())).forEach(
                                        vehicle -> vehicle.updateOnline(vehicleSnapshot)
                                );

                                updateViews();
                            } else {
                                Log.d("SignalRModel.A vehicle", "dataSnapShot: Serial is null");
                            }
                        } else {
                            Log.d("SignalRModel.A vehicle", "dataSnapShot: Vehicle is null");
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on a new thread each time and builds a fresh intent, which is kept for
     * stopSignalRService. requireContext throws if the fragment is not attached when the thread
     * runs.
     */
    public void startSignalRService() {
        Runnable runnable = new Runnable() {
            public void run() {
                serviceIntent = new Intent();
                serviceIntent.setClass(requireContext(), SignalRService.class);
                activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                subscribeToSnapshots();
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSignalRService();
        // Clears the static reference only if it still points here, so a newer fragment from
        // newInstance keeps its reference.
        if (instance == this) instance = null;
    }

    /**
     * The fetch starts at construction, before onCreate, and also when the system re-creates the
     * fragment.
     */
    public LastVehicleFragment() {
        new HashSet<>(vehicleList);
        loadVehicles();
    }
}

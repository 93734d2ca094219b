/*
 * Bound service that loads a vehicle list and relays live Firebase Realtime Database values for
 * vehicle ids to callers. Binding triggers fetchVehicles, which shows a loading dialog, requests
 * the vehicles and keeps their non-null serial numbers in vehicleIds. A caller gets this instance
 * through LocalBinder and calls subscribe, which reads ids from SessionStore and attaches one
 * value listener per id under the database root. Attached listeners are stored per callback class,
 * so a later subscribe or onDestroy can detach them.
 */
package com.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.application.MyApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.models.ListOfVehiclesModel;
import com.views.LoadingDialog;

import app.data.ApiClient;
import app.data.StringResponseCallback;
import app.data.SessionStore;

import app.common.json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignalRService extends Service {

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    public interface DataCallback {
        void onData(String data);
    }

    private DatabaseReference database;
    /**
     * Holds only the most recently created listener; detaching goes through the listeners map.
     */
    private ValueEventListener listener;
    /** The listeners attached for each kind of callback, by vehicle id: a caller subscribing again replaces its own. */
    private final Map<Class<?>, Map<String, ValueEventListener>> listeners = new HashMap<>();
    /**
     * Filled by fetchVehicles from the API response and overwritten by subscribe with the ids from
     * SessionStore.
     */
    ArrayList<String> vehicleIds;
    private void fetchVehicles() {

        try {
            // The cast requires the checked context to be an Activity; otherwise the
            // ClassCastException is caught below and logged, and no request is sent.
            LoadingDialog.show((Activity)MyApplication.getContextChecked());

            ApiClient.getVehicles(new StringResponseCallback() {
                @Override
                public void onSuccess(int responseCode, String responseTxt) {

                    Log.i("SUCESS", responseTxt);
                    LoadingDialog.dismiss();

                    // The body is parsed as a JSON array of vehicles, and the fixed-size list from
                    // Arrays.asList is copied into a mutable ArrayList.
                    List<ListOfVehiclesModel.VehicleModel> vehiclesModelList=Arrays.asList(new JsonHelper().fromJson(responseTxt, ListOfVehiclesModel.VehicleModel[].class));
                    ArrayList<ListOfVehiclesModel.VehicleModel> modelArrayList=new ArrayList<ListOfVehiclesModel.VehicleModel>(vehiclesModelList);

                    vehicleIds = new ArrayList<>();
                    for (ListOfVehiclesModel.VehicleModel vehicle : modelArrayList) {

                        // Vehicles without a serial number are skipped, so vehicleIds can be
                        // shorter than the response.
                        if (vehicle.getSerialNumber()!=null){
                            vehicleIds.add(vehicle.getSerialNumber());
                        }
                    }

                }

                @Override
                public void onFailure(int responseCode, String errorTxt) {
                    Log.e("ONFAILURE", errorTxt);
                    LoadingDialog.dismiss();

                }
            });
        }catch (Exception e){
            Log.d("CATCH",e.getMessage());
        }

    }

    private void stopListening() {
        // Iterates over a copy of the keys because stopListening(caller) removes entries from
        // listeners, which would throw ConcurrentModificationException on the live key set.
        for (Class<?> caller : new ArrayList<>(listeners.keySet())) stopListening(caller);
    }

    private void stopListening(Class<?> caller) {
        // Removing the entry first makes a class with no stored map a no-op.
        Map<String, ValueEventListener> attached = listeners.remove(caller);
        if (attached != null)
            for (Map.Entry<String, ValueEventListener> entry : attached.entrySet())
                database.child(entry.getKey()).removeEventListener(entry.getValue());
    }

    /**
     * Attaches one value listener per stored vehicle id, in place of those attached before for the
     * same kind of callback. Each change is passed to callback as JSON. Nothing is attached when
     * the stored id list is null or empty.
     */
    public void subscribe(final DataCallback callback) {

        try {
            FirebaseApp.initializeApp(MyApplication.getContextChecked());
            // database must be assigned before stopListening below, which uses it to reach each
            // vehicle's child node.
            database =  FirebaseDatabase.getInstance().getReference();

            try {
                // Keyed by class, so two callbacks of the same class share one slot and the second
                // subscribe detaches the first's listeners. The old map is removed before the new
                // empty one is put; in the other order stopListening would discard the new map.
                stopListening(callback.getClass());
                Map<String, ValueEventListener> attached = new HashMap<>();
                listeners.put(callback.getClass(), attached);
                vehicleIds = SessionStore.getInstance().getNames();
                if (vehicleIds !=null && vehicleIds.size()>0){
                    for(final String vehicleId : vehicleIds){
                        listener = new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError error) {
                                Toast.makeText(MyApplication.getContext(),"error: "+error.getMessage(),Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot != null) {
                                    try {

                                        Map<String, String> map = new HashMap<>();
                                        for (DataSnapshot ds : snapshot.getChildren()) {
                                            // Each direct child becomes a string pair: children
                                            // speed=40 and ignition=true give
                                            // {"speed":"40","ignition":"true"}, and a nested node
                                            // is stored as its map's text.
                                            Object object = ds.getValue(Object.class);
                                            map.put(ds.getKey(), String.valueOf(object));
                                        }
                                        JSONObject jObj = new JSONObject(map);

                                        callback.onData(String.valueOf(jObj));
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }
                            }
                        };
                        database.child(vehicleId).addValueEventListener(listener);
                        // Recording each listener under its id lets stopListening detach exactly
                        // these.
                        attached.put(vehicleId, listener);
                    }

                }
            }catch (Exception e){
                e.getMessage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind starts a new vehicle fetch before handing back the binder.
        fetchVehicles();


        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Detaches the listeners of every caller so no database callbacks arrive after the service
        // is destroyed.
        stopListening();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }
}

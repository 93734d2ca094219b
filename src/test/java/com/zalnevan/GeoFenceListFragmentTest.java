package com.zalnevan;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceListFragmentTest extends Places {

    /** Stands where the map would: the chooser's target fragment. */
    public static class Chooser extends Fragment implements GeoFenceListFragment.OnGeoFenceSelectedListener {
        LatLng latLng;
        String radius;

        @Override
        public void onGeoFenceSelected(LatLng latLng, String id) {
            this.latLng = latLng;
            this.radius = id;
        }
    }

    /** The server's vehicles in their two groups. */
    private ArrayList<ListOfVehiclesModel> groups() {
        ArrayList<ListOfVehiclesModel> groups = new ArrayList<>();
        for (String name : new String[]{"Riyadh Trucks", "Jeddah Cars"}) {
            ArrayList<ListOfVehiclesModel.VehicleModel> vehicles = new ArrayList<>();
            for (JsonElement v : server.data().getAsJsonArray("vehicles"))
                if (v.getAsJsonObject().get("GroupName").getAsString().equals(name))
                    vehicles.add(new Gson().fromJson(v, ListOfVehiclesModel.VehicleModel.class));
            ListOfVehiclesModel group = new ListOfVehiclesModel();
            group.setName(name);
            group.setVehicles(vehicles);
            groups.add(group);
        }
        return groups;
    }

    private FragmentActivity openChooser(Chooser map) {
        FragmentActivity activity = open(map);
        GeoFenceListFragment list = GeoFenceListFragment.newInstance("", groups(), 24.7, 46.7);
        list.setTargetFragment(map, 1991);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).addToBackStack(null).commit();
        waitFor(() -> activity.findViewById(R.id.geoFenceListView) != null
                && ((ListView) activity.findViewById(R.id.geoFenceListView)).getCount() == 14);
        return activity;
    }

    @Test
    public void theChosenGeofenceGoesBackToTheMap() {
        Chooser map = new Chooser();
        FragmentActivity activity = openChooser(map);
        ListView list = activity.findViewById(R.id.geoFenceListView);
        assertEquals("Olaya Street", list.getItemAtPosition(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(new LatLng(24.6953, 46.685), map.latLng);
        assertEquals("400", map.radius);
    }

    @Test
    public void theVehiclesDialogShowsTheGroupsAndItsChoiceFiltersTheList() {
        FragmentActivity activity = openChooser(new Chooser());
        activity.findViewById(R.id.vehiclesButton).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("vehicles") != null);
        VehicleGeofenceFragment dialog = (VehicleGeofenceFragment) activity.getSupportFragmentManager().findFragmentByTag("vehicles");
        RecyclerView rows = dialog.getView().findViewById(R.id.vehiclesRecyclerView);
        waitFor(() -> rows.getChildCount() == 5);
        assertEquals("Riyadh Trucks", ((TextView) rows.getChildAt(0).findViewById(R.id.headerNameTextView)).getText().toString());
        assertEquals("Jeddah Cars", ((TextView) rows.getChildAt(4).findViewById(R.id.headerNameTextView)).getText().toString());
        rows.getChildAt(1).performClick();
        rows.getChildAt(3).performClick();
        rows.getChildAt(3).performClick();
        rows.getChildAt(2).performClick();
        dialog.getView().findViewById(R.id.doneTextView).performClick();
        ListView list = activity.findViewById(R.id.geoFenceListView);
        waitFor(() -> list.getCount() == 8);
        assertEquals("ABC 1234 ,ABC 2234", ((TextView) activity.findViewById(R.id.platesTextView)).getText().toString());
    }
}

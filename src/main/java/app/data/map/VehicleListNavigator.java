/*
 * Opens the map screen as soon as it is built: the constructor calls openVehicleList, which makes
 * a one-entry list named after the vehicles-list string. It passes that list and allVehicles to
 * MapFragment.newInstance, then shows the fragment through MainActivity with the map title.
 */
package app.data.map;

import android.app.Activity;

import com.welnonex.MainActivity;
import com.zalnevan.MapFragment;
import com.models.AllVehiclesInHashModel;
import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;

import java.util.ArrayList;

public class VehicleListNavigator {

    private ArrayList<ListOfVehiclesModel> vehicleList;
    private Activity activity;
    private ArrayList<AllVehiclesInHashModel.AllVehicleModel> allVehicles;

    public VehicleListNavigator(Activity activity) {
        this.activity = activity;
        initialize();
    }

    private void initialize() {
        openVehicleList();
    }

    private void openVehicleList() {
        try {

            vehicleList = new ArrayList<ListOfVehiclesModel>();

            ListOfVehiclesModel listOfVehiclesModel = new ListOfVehiclesModel();
            listOfVehiclesModel.setName(activity.getString(R.string.vehicles_list));

            // The cast to MainActivity needs activity to be one. Otherwise the ClassCastException
            // is caught and printed, and no fragment is shown.
            vehicleList.add(listOfVehiclesModel);

            ((MainActivity) activity).showFragment(MapFragment.newInstance(allVehicles, vehicleList), activity.getString(R.string.nav_map));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Checks that home cards and the drawer entry fill the vehicle list from the test server, and that
 * tapping a row stores that vehicle and opens its route screen. ServerTest starts one FleetServer
 * for the class before the first test.
 */
package com.zalnevan;

import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.saferoad.business.R;
import com.welnonex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.PreferenceStore;
import testing.ServerTest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VehicleListFragmentTest extends ServerTest {

    /**
     * Reads the items from the adapter, not from child views, so rows that are not laid out still
     * count. List.equals calls String.equals on each item, so each item must be a String with
     * exactly the expected text.
     */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i));
        return rows;
    }

    @Test
    public void eachCardAndTheDrawerEntryListTheirVehiclesAndATapOpensTheRouteOfOne() {
        // List equality is positional, so card 2 must give these four rows in this order.
        assertEquals(Arrays.asList("Truck 01  ABC 1234", "Truck 02  ABC 2234", "Car 04  GHI 4456", "Bus 06  JKL 6678"),
                rows(HistoryScreens.vehicleList(HistoryScreens.tapHomeCard(2))));
        // Six rows, as many as cards 2 and 1 give together (4 + 2).
        assertEquals(6, rows(HistoryScreens.vehicleList(HistoryScreens.openDrawerEntry(R.string.nav_list_of_vehicles))).size());
        MainActivity main = HistoryScreens.tapHomeCard(1);
        ListView list = HistoryScreens.vehicleList(main);
        assertEquals(Arrays.asList("Van 03  DEF 3345", "Car 05  GHI 5567"), rows(list));

        // Index 1 is the second row, "Car 05  GHI 5567".
        HistoryScreens.tapRow(list, 1);
        // The label keeps the model text "Car 05" and drops the plate.
        assertEquals("Car 05", PreferenceStore.getInstance().getVehicleModel("vehicle_model_args").getLabel());
        HistoricalRouteFragment route = HistoryScreens.shown(main);
        assertEquals("105", route.getArguments().getString("vehicle_id_args"));
        // The toolbar title shows the same label as the stored vehicle.
        assertEquals("Car 05", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }
}

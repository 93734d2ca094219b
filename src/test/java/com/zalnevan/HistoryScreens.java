package com.zalnevan;

import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.saferoad.business.R;
import com.welnonex.MainActivity;
import com.welnonex.MainActivityTest;

import org.robolectric.shadows.ShadowLooper;

import static testing.ServerTest.waitFor;

/** The history area's screens, reached from a logged-in main screen as its user reaches them. */
class HistoryScreens {

    /** The main screen after a tap on the home card at the position: 1 offline, 2 online, 3 alarms. */
    static MainActivity tapHomeCard(int position) {
        MainActivity main = MainActivityTest.logIn();
        ((GridView) main.findViewById(R.id.carsGridView)).getChildAt(position).findViewById(R.id.cardView).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The main screen after a tap on the drawer row of the title. */
    static MainActivity openDrawerEntry(int titleId) {
        MainActivity main = MainActivityTest.logIn();
        main.onItemSelected(null, titleId);
        ShadowLooper.idleMainLooper();
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity main) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** The vehicle list shown, once its rows have come. */
    static ListView vehicleList(MainActivity main) {
        ListView list = shown(main).getView().findViewById(R.id.vehicleListView);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    static void tapRow(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }

    /** The route screen of the vehicle in the row of the drawer's vehicle list, its map ready. */
    static HistoricalRouteFragment openRoute(int row) {
        MainActivity main = openDrawerEntry(R.string.nav_list_of_vehicles);
        tapRow(vehicleList(main), row);
        ShadowLooper.idleMainLooper();
        return shown(main);
    }
}

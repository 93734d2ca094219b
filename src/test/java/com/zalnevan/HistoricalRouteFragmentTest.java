/*
 * Exercises the historical route screen of the first vehicle in the drawer's list. Date and time
 * dialogs set the range, Go fetches the records and draws one polyline with a single car marker,
 * and play, first and last move that marker along it. openTruck01 runs before each test and keeps
 * the fragment, its root view and the shadow map in fields that pick and car read. Playback is
 * driven by advancing the paused main looper by fixed amounts, so the assertions depend on the
 * simulated time that has passed.
 */
package com.zalnevan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.saferoad.business.R;
import com.welnonex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;

import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoricalRouteFragmentTest extends ServerTest {
    private HistoricalRouteFragment fragment;
    private View screen;
    /**
     * Shadow map whose markers, polylines and camera the assertions read; set once per test in
     * openTruck01.
     */
    private GoogleMap map;

    @Before
    public void openTruck01() {
        fragment = HistoryScreens.openRoute(0);
        screen = fragment.getView();
        map = ((MapView) screen.findViewById(R.id.mapView)).getGoogleMap();
    }

    /**
     * Taps the from or to field and answers the date dialog for a December 2026 day (DatePicker
     * months start at zero, so 11 is December), then the time dialog that follows it; idling after
     * each OK lets the next dialog appear and the value reach the field, so 15, 23, 59 shows as
     * 2026/12/15-23:59.
     */
    private void pick(int layoutId, int day, int hour, int minute) {
        screen.findViewById(layoutId).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private LatLng car() {
        // Marker 0 is the car; after Go the test asserts that exactly one marker exists.
        return map.getMarkers().get(0).getPosition();
    }

    @Test
    public void goDrawsTheDayRouteThatPlayAndFirstLastFollow() {
        pick(R.id.dateFromLayout, 15, 0, 0);
        pick(R.id.dateToLayout, 15, 23, 59);
        assertEquals("2026/12/15-23:59", ((TextView) screen.findViewById(R.id.dateToTextView)).getText().toString());
        screen.findViewById(R.id.goTextView).performClick();
        // Go fetches asynchronously, so the test waits until the polyline has been drawn.
        waitFor(() -> map.getPolylines().size() == 1);

        // Truck 01's five records, the second of two stops left out, in time order.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(4, route.size());
        assertEquals(new LatLng(24.6836, 46.6353), route.get(0));
        assertEquals(new LatLng(24.7136, 46.6753), route.get(3));
        assertEquals(1, map.getMarkers().size());
        assertEquals(route.get(0), car());
        assertEquals("Truck 01", ((TextView) screen.findViewById(R.id.display_name_his)).getText().toString());

        screen.findViewById(R.id.playImageView).performClick();
        // After 900 ms the car lies strictly between points 0 and 1 on both axes, so it glides
        // along the leg rather than jumping from point to point.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertTrue(car().latitude > route.get(0).latitude && car().latitude < route.get(1).latitude);
        assertTrue(car().longitude > route.get(0).longitude && car().longitude < route.get(1).longitude);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pauseImageView).getVisibility());
        // Ten more simulated seconds is long enough for playback to reach the last point, after
        // which the play button shows again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The last frame of a leg may pass its end by a few metres.
        assertEquals(route.get(3).latitude, car().latitude, 1e-3);
        assertEquals(route.get(3).longitude, car().longitude, 1e-3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playImageView).getVisibility());

        screen.findViewById(R.id.firstLocationImageView).performClick();
        assertEquals(route.get(0), car());
        screen.findViewById(R.id.lastLocationImageView).performClick();
        assertEquals(route.get(3), car());
        // Last also centres the camera on the end point.
        assertEquals(route.get(3), map.getCameraPosition().target);

        // A new Go after Last plays the new route from its first point.
        pick(R.id.dateFromLayout, 15, 8, 6);
        pick(R.id.dateToLayout, 15, 8, 12);
        screen.findViewById(R.id.goTextView).performClick();
        waitFor(() -> map.getPolylines().size() == 1);
        LatLng start = map.getPolylines().get(0).getPoints().get(0);
        // Before play the car stands at the new route's first point, not at the old end where Last
        // left it.
        assertEquals(start, car());
        screen.findViewById(R.id.playImageView).performClick();
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertTrue(car().latitude > start.latitude);
    }

    @Test
    public void aRangeStartingAtAStopStartsTheRouteAtThatStop() {
        pick(R.id.dateFromLayout, 15, 8, 6);
        pick(R.id.dateToLayout, 15, 8, 12);
        screen.findViewById(R.id.goTextView).performClick();
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The 08:06 to 08:12 window holds two records, and the route opens at the stop at 24.7036,
        // 46.6653 instead of leaving it out.
        assertEquals(2, route.size());
        assertEquals(new LatLng(24.7036, 46.6653), route.get(0));
    }

    @Test
    public void leavingDuringPlaybackStopsTheCarAndLeavingBeforeTheMapIsReadyCloses() {
        // Only the from date is picked here; the to field keeps its initial value.
        MainActivity main = (MainActivity) fragment.getActivity();
        pick(R.id.dateFromLayout, 15, 0, 0);
        screen.findViewById(R.id.goTextView).performClick();
        waitFor(() -> map.getPolylines().size() == 1);
        screen.findViewById(R.id.playImageView).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Back during playback; the car's position is read 100 ms later and must not change over a
        // further 500 ms.
        main.onBackPressed();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        LatLng left = car();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(left, car());

        ListView list = HistoryScreens.vehicleList(main);
        // A new route screen is opened from the list, and back is pressed before the looper has
        // run, so before the map is ready; the vehicle list must show again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(HistoryScreens.shown(main) instanceof VehicleListFragment);
    }

    @Test
    public void aDayWithoutRecordsShowsNoDataAndTheCarAtItsLastPlace() {
        pick(R.id.dateFromLayout, 10, 0, 0);
        pick(R.id.dateToLayout, 10, 23, 0);
        screen.findViewById(R.id.goTextView).performClick();
        // The no-data toast arrives asynchronously once the empty answer comes back.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No available data", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, map.getPolylines().size());
        // With no records on the 10th the marker stays at 24.7136, 46.6753, the same coordinates
        // as the last point of the full-day route of the 15th.
        assertEquals(new LatLng(24.7136, 46.6753), car());
    }
}

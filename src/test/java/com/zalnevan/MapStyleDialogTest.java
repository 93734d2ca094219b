/*
 * Checks the map style dialog on the historical route screen. Choosing "Dark" should apply the raw
 * dark style JSON, save its id and a changed flag in PreferenceStore, and give the next route map
 * opened the same style. The map-type button is then expected to switch the map to satellite.
 */
package com.zalnevan;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.saferoad.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.data.PreferenceStore;
import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapStyleDialogTest extends ServerTest {

    private HistoricalRouteFragment openRoute() {
        // Each call opens route 0 again, so a second call yields a fresh fragment and map.
        return HistoryScreens.openRoute(0);
    }

    private static GoogleMap map(HistoricalRouteFragment route) {
        return ((MapView) route.getView().findViewById(R.id.mapView)).getGoogleMap();
    }

    @Test
    public void theChosenStyleIsAppliedSavedAndKeptOnTheNextMapAndTheTypeButtonSwitches() throws Exception {
        HistoricalRouteFragment route = openRoute();
        // No style is set before any choice is made.
        assertNull(map(route).getMapStyle());
        route.getView().findViewById(R.id.mapStylingFab).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Dark", dialog.getListView().getAdapter().getItem(2));
        // The item is clicked by position 2 with a null view; the line above confirms that
        // position is "Dark".
        dialog.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // The expected style is the raw resource's whole text decoded as UTF-8.
        try (InputStream dark = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.mapstyle_dark)) {
            assertEquals(new String(dark.readAllBytes(), StandardCharsets.UTF_8), map(route).getMapStyle().getJson());
        }
        // The stored value is the string resource id R.string.dark, not the label text.
        assertEquals(R.string.dark, PreferenceStore.getInstance().getInt("map_style_id"));
        assertTrue(PreferenceStore.getInstance().getBoolean("is_map_style_changed"));
        // A newly opened route map must pick up the saved style with no dialog.
        assertEquals(map(route).getMapStyle().getJson(), map(openRoute()).getMapStyle().getJson());

        route.getView().findViewById(R.id.changeMapTypeFab).performClick();
        // One tap from the starting type is expected to give satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(route).getMapType());
    }
}

/*
 * Tests the paged geofence list opened from drawer row 3. The first page should give 11 items, and
 * later pages load on a delay and as the list scrolls, stopping at an empty page. A confirmed
 * delete reaches the server, and a delete that cannot reach it leaves the count unchanged. A
 * rebuilt view loads its pages again, and an empty first page shows the empty text with no adapter
 * set.
 */
package com.zalnevan;

import android.content.DialogInterface;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.saferoad.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.data.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PagedGeoFenceListFragmentTest extends Places {

    @Test
    public void pagesLoadUntilAnEmptyOneAndAConfirmedDeleteReachesTheServer() {
        FragmentActivity activity = openFromDrawer(3);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first load gives 11 items, the last of view type 0, unlike the type 1 expected at
        // the end of the full list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals(0, list.getAdapter().getItemViewType(10));
        // Two idle seconds let the delayed next-page load run, bringing the list to 14.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, 5000);
        // Scrolling to the bottom adds one extra item while the next page is fetched.
        assertEquals(15, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the empty page the list settles back at 14, with a type-1 row last at index 13.
        waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getAdapter().getItemViewType(13) == 1);
        // Scrolling up and down again and idling 5 s must leave 14, so no page is asked for after
        // the empty one.
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(14, list.getAdapter().getItemCount());
        list.scrollBy(0, -5000);

        // The first row, Riyadh Depot by the check below, is deleted and confirmed; both the
        // server and the list should drop to 13.
        list.getChildAt(0).findViewById(R.id.deleteImageView).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonArray geofences = server.data().getAsJsonArray("geofences");
        waitFor(() -> geofences.size() == 13);
        assertEquals(13, list.getAdapter().getItemCount());
        assertFalse(geofences.toString().contains("Riyadh Depot"));

        // a delete the server never gets puts the row back
        String serverUrl = ApiClient.baseUrl;
        // Nothing listens on port 1 of loopback, so this delete cannot reach the server; the count
        // is expected to stay at 13, and the finally block restores the fake server's URL for
        // later tests.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        try {
            // Looked up by adapter position 0 so the click hits the current first item after the
            // earlier removal.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteImageView).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 13);
        } finally {
            ApiClient.baseUrl = serverUrl;
        }
    }

    @Test
    public void aViewMadeAgainShowsTheFirstPageAndLoadsTheNextOnesAgain() {
        FragmentActivity activity = openFromDrawer(3);
        RecyclerView before = activity.findViewById(R.id.recyclerView);
        waitFor(() -> before.getAdapter() != null && before.getAdapter().getItemCount() == 11);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> before.getAdapter().getItemCount() == 14);
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment screen = manager.findFragmentById(R.id.container_body);
        // Detaching and attaching destroys and rebuilds the view; no dialog should be left
        // showing, and the new RecyclerView should load back up to 14.
        manager.beginTransaction().detach(screen).commitNow();
        manager.beginTransaction().attach(screen).commitNow();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyText() {
        // The geofences are emptied before the screen opens, so the first page is empty and the
        // adapter is never set.
        server.data().add("geofences", new JsonArray());
        FragmentActivity activity = openFromDrawer(3);
        waitFor(() -> activity.findViewById(R.id.emptyListTextView).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }
}

/*
 * Tests the landmark list opened as drawer entry 4 through the Places base class, against the
 * landmarks array in the test server's data. Rows are deleted through the swipe layout's delete
 * button, and after each delete the adapter count is compared with the server's array; when none
 * remain, the empty text replaces the list. Other tests cover the adapter's swipe manager, a
 * delete the server refuses, and a refresh after an empty first load.
 */
package com.zalnevan;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonArray;
import com.saferoad.business.R;

import app.adapters.LandmarkListAdapter;

import org.junit.Test;

import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandmarkListFragmentTest extends Places {

    @Test
    public void swipedRowsAreDeletedOnTheServerUntilTheEmptyStateShows() {
        FragmentActivity activity = openFromDrawer(4);
        RecyclerView list = activity.findViewById(R.id.landmarkRecyclerView);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Olaya Bank", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.landmarkNameTextView)).getText().toString());
        // Each pass deletes the top row; starting with 4 it runs for left = 4, 3, 2, 1 and ends
        // with zero on both the adapter and the server.
        for (int left = 4; left > 0; left--) {
            SwipeLayout row = (SwipeLayout) list.getChildAt(0);
            // The first drag, with 0 as its last argument, must leave no dialog showing; the
            // second, with -200, opens the row.
            drag(row, row.getWidth() - 10, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            drag(row, row.getWidth() - 10, -200);
            View bottom = row.findViewById(R.id.buttonDelete);
            // An open row has its top layer shifted left by exactly the width of the layout
            // holding the delete button, within half a pixel.
            assertEquals(-((View) bottom.getParent()).getWidth(), row.getChildAt(1).getTranslationX(), 0.5f);
            bottom.performClick();
            // Copied into an effectively final local so the lambda below can read it.
            int remaining = left - 1;
            waitFor(() -> list.getAdapter().getItemCount() == remaining);
            assertEquals(remaining, server.data().getAsJsonArray("landmarks").size());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListTextView).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void theSwipeManagerClosesTheOpenRowsItStillShows() {
        FragmentActivity activity = openFromDrawer(4);
        RecyclerView list = activity.findViewById(R.id.landmarkRecyclerView);
        waitFor(() -> list.getChildCount() == 4);
        SwipeLayout second = (SwipeLayout) list.getChildAt(1);
        SwipeLayout third = (SwipeLayout) list.getChildAt(2);
        drag(second, second.getWidth() - 10, -200);
        drag(third, third.getWidth() - 10, -200);
        LandmarkListAdapter adapter = (LandmarkListAdapter) list.getAdapter();
        // Third is dropped from the manager's shown layouts, so closeAllItems closes second but
        // leaves third open.
        adapter.mItemManger.removeShownLayouts(third);
        adapter.mItemManger.closeAllItems();
        assertEquals(0f, second.getChildAt(1).getTranslationX(), 0f);
        assertTrue(third.getChildAt(1).getTranslationX() < 0);
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheRow() {
        FragmentActivity activity = openFromDrawer(4);
        RecyclerView list = activity.findViewById(R.id.landmarkRecyclerView);
        waitFor(() -> list.getChildCount() == 4);
        // The first landmark is removed on the server only, so the delete of its row fails and the
        // list keeps all four rows once the latest dialog has closed.
        server.data().getAsJsonArray("landmarks").remove(0);
        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void noLandmarksShowTheEmptyTextUntilAPullFindsOne() throws Exception {
        JsonArray landmarks = server.data().getAsJsonArray("landmarks");
        // The original array is kept in a local to put back later; an empty one makes the first
        // load show the empty text.
        server.data().add("landmarks", new JsonArray());
        FragmentActivity activity = openFromDrawer(4);
        waitFor(() -> activity.findViewById(R.id.emptyListTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.landmarkRecyclerView).getVisibility());
        server.data().add("landmarks", landmarks);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitFor(() -> activity.findViewById(R.id.landmarkRecyclerView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyListTextView).getVisibility());
    }
}

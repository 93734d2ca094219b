package com.zalnevan;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.saferoad.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LandmarkListFragmentTest extends Places {

    @Test
    public void swipedRowsAreDeletedOnTheServerUntilTheEmptyStateShows() {
        FragmentActivity activity = open(LandmarkListFragment.newInstance());
        RecyclerView list = activity.findViewById(R.id.landmarkRecyclerView);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Olaya Bank", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.landmarkNameTextView)).getText().toString());
        for (int left = 4; left > 0; left--) {
            SwipeLayout row = (SwipeLayout) list.getChildAt(0);
            drag(row, row.getWidth() - 10, -200);
            View bottom = row.findViewById(R.id.buttonDelete);
            assertEquals(-((View) bottom.getParent()).getWidth(), row.getChildAt(1).getTranslationX(), 0.5f);
            bottom.performClick();
            int remaining = left - 1;
            waitFor(() -> list.getAdapter().getItemCount() == remaining);
            assertEquals(remaining, server.data().getAsJsonArray("landmarks").size());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListTextView).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}

/*
 * Fills a list of address records from JSON and shows it in a RecyclerView inside a Robolectric
 * activity, counting load-more requests through the listener. The tests lay the list out by hand
 * and then read view holders by position. They check row text, the progress row for a null entry,
 * and when the adapter asks for the next page.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.models.VehicleAddressRecord;
import com.saferoad.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackingHistoryAdapterTest extends ServerTest {
    private final List<VehicleAddressRecord> history = new ArrayList<>();
    private int loadMoreCalls;
    private RecyclerView list;

    private void addRecords(int count) {
        for (int i = 0; i < count; i++) {
            // The address ends with the list size taken before the add, so it matches the row
            // position. The minute digit is i % 10, so record 1 reads 14:31.
            history.add(new Gson().fromJson("{\"RecordDateTime\":\"2024-03-05T14:3" + (i % 10)
                    + ":00\",\"Address\":\"King Fahd Rd " + history.size() + "\",\"VehicleStatus\":\"Moving\"}",
                    VehicleAddressRecord.class));
        }
    }

    private TrackingHistoryAdapter showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TrackingHistoryAdapter adapter = new TrackingHistoryAdapter(history, list);
        adapter.setLoadMoreListener(() -> loadMoreCalls++);
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout();
        return adapter;
    }

    private void layout() {
        // RecyclerView creates view holders only during layout. This explicit 480 by 800 pass is
        // what makes the holders the checks read exist, both at the start and again after a
        // scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private String text(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAddressRowsAndAsksForMoreAtTheEnd() {
        addRecords(2);
        // The null entry becomes the loading row. With three rows the end is on screen at once, so
        // the first layout already asks for more.
        history.add(null);
        showList();
        assertEquals("2024-03-05", text(0, R.id.dateTextView));
        assertEquals("14:31", text(1, R.id.timeTextView));
        assertEquals("King Fahd Rd 1", text(1, R.id.addressTextView));
        assertEquals("Moving", text(1, R.id.carStateTextView));
        ProgressBar progress = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.progressBar1);
        assertTrue(progress.isIndeterminate());
        assertEquals(1, loadMoreCalls);
    }

    @Test
    public void asksForMoreOnlyNearTheEndAndOncePerPage() {
        addRecords(40);
        TrackingHistoryAdapter adapter = showList();
        assertEquals(0, loadMoreCalls);
        list.scrollToPosition(39);
        layout();
        assertEquals(1, loadMoreCalls);
        // Scrolling back up does not ask again, and scrolling down asks again only after
        // resetLoading.
        list.scrollBy(0, -50);
        assertEquals(1, loadMoreCalls);
        adapter.resetLoading();
        list.scrollBy(0, 10);
        assertEquals(2, loadMoreCalls);
    }
}

/*
 * Opens the alarms screen through home card 3, then checks the fields of the newest row and the
 * paging: ten rows arrive first, a scroll to the end loads four more, and a scroll to row 13 asks
 * for a page that comes back empty and leaves the count at fourteen. The tests take view type 1 at
 * the last position to mean the last row holds data rather than a loading placeholder.
 */
package com.zalnevan;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saferoad.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testing.ServerTest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationFragmentTest extends ServerTest {

    /**
     * The row must already be laid out, otherwise findViewHolderForAdapterPosition returns null
     * and the cast line throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNewestAlarmsAndTheNextPageOnScrollUntilAnEmptyPage() {
        AlarmNotificationFragment alarms = HistoryScreens.shown(HistoryScreens.tapHomeCard(3));
        RecyclerView list = alarms.getView().findViewById(R.id.alarmsRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("2026-12-16", text(list, 0, R.id.dateTextView));
        assertEquals("09:31:00", text(list, 0, R.id.timeTextView));
        assertEquals("Truck 02: Over street speed 129 km/h", text(list, 0, R.id.alarmTextView));
        assertEquals("Truck 02 street, Riyadh", text(list, 0, R.id.addressTextView));

        list.scrollToPosition(9);
        // The count reaches 14 only once the second page is in, with view type 1 at position 13
        // marking that row as a real alarm.
        waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getAdapter().getItemViewType(13) == 1);
        // At the end the next page is empty: the 14 rows stay, no progress row left.
        list.scrollToPosition(13);
        // Runs the posted scroll work, so any further page request starts before the wait below
        // checks the count.
        ShadowLooper.idleMainLooper();
        waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getAdapter().getItemViewType(13) == 1);
        assertEquals("Truck 01: Over speed 90 km/h", text(list, 13, R.id.alarmTextView));
    }
}

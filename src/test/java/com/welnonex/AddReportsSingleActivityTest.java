/*
 * Walks the single-report wizard opened from the main screen's menu. Its pages are: a report type,
 * a date range and status, then a vehicle tree with a searchable vehicle list. openWizard resets
 * the cached first page and the session store, logs in and builds the activity from the intent the
 * menu starts. The helpers do three things: click a button and check the warning toast, set a date
 * through the date dialog, and wait for a list to hold an exact number of rows. The tests check
 * the report the test server stores, that the tree's top row selects every vehicle, and that a
 * reopened wizard builds its own first page.
 */
package com.welnonex;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.saferoad.business.R;
import com.zalnevan.ReportsIncludedListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.SessionStore;
import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddReportsSingleActivityTest extends ServerTest {
    private ActivityController<AddReportsSingleActivity> controller;
    private AddReportsSingleActivity wizard;

    @Before
    public void openWizard() {
        // each test as in a fresh process: the first page and the tree are kept in static fields
        ReportsIncludedListFragment.instance = null;
        // Cleared here because the tree is kept in the session store.
        SessionStore.getInstance().clear();
        MainActivity main = MainActivityTest.logIn();
        shadowOf(main).clickMenuItem(R.id.action_single_report);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AddReportsSingleActivity.class.getName(), opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(AddReportsSingleActivity.class, opened).setup();
        wizard = controller.get();
    }

    @After
    public void closeWizard() {
        controller.pause().stop().destroy();
    }

    /**
     * Takes the button because the last page warns on Finish rather than Next.
     */
    private void expectWarning(int button, int message) {
        ShadowToast.reset();
        wizard.findViewById(button).performClick();
        assertEquals(wizard.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void pickDate(int field, int day) {
        wizard.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero in updateDate, so 11 is the twelfth month, which matches the
        // month field of the From and To values checked later.
        picker.updateDate(2026, 11, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener's work so formData holds the date before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id, int rows) {
        RecyclerView list = wizard.findViewById(id);
        // Waits for an adapter with exactly rows items and at least one laid-out child, since
        // callers click children by index.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void warningsThenFinishSendsTheSingleReportAndCloses() {
        expectWarning(R.id.nextButton, R.string.please_select_report_first);
        // Row 1 of the 4 report types is saved as ReportIDs "2" and "Stops report".
        list(R.id.reportsIncludedRecyclerView, 4).getChildAt(1).performClick();
        wizard.findViewById(R.id.nextButton).performClick();

        expectWarning(R.id.nextButton, R.string.select_date_from);
        pickDate(R.id.fromDateTextView, 1);
        expectWarning(R.id.nextButton, R.string.select_date_to);
        pickDate(R.id.toDateTextView, 10);
        ((Spinner) wizard.findViewById(R.id.statusSpinner)).setSelection(2);
        waitFor(() -> wizard.getString(R.string.running).equals(AddReportsSingleActivity.formData.getStatus()));
        wizard.findViewById(R.id.nextButton).performClick();

        // running vehicles only: the root, two groups, trucks 01 of one and cars 04 and 06 of the other
        list(R.id.rv_list, 6);
        expectWarning(R.id.finishButton, R.string.please_select_atleast_one_vehicle);
        ((SearchView) wizard.findViewById(R.id.cityNameSearchView)).setQuery("Car", false);
        CheckBox car = (CheckBox) list(R.id.vehiclesRecyclerView, 1).getChildAt(0);
        assertEquals("Car 04", car.getText().toString());
        car.performClick();

        // a report type the server no longer offers: refused, the wizard stays
        JsonElement stops = server.data().getAsJsonArray("reportTypes").remove(1);
        wizard.findViewById(R.id.finishButton).performClick();
        waitFor(() -> wizard.getString(R.string.something_went_worng).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wizard.isFinishing());
        server.data().getAsJsonArray("reportTypes").add(stops);

        wizard.findViewById(R.id.finishButton).performClick();
        waitFor(() -> wizard.isFinishing());
        JsonObject report = server.data().getAsJsonArray("singleReports").get(0).getAsJsonObject();
        assertEquals("2026-12-01", report.get("From").getAsString());
        assertEquals("2026-12-10", report.get("To").getAsString());
        assertEquals("104", report.get("VehicleIDs").getAsString());
        assertEquals("2", report.get("ReportIDs").getAsString());
        assertEquals("Stops report", report.get("Reports").getAsString());
    }

    @Test
    public void topRowSelectsEveryVehicleOfTheTreeEvenOneTheServerDropped() {
        // root, two groups and their six vehicles
        RecyclerView tree = list(R.id.rv_list, 9);
        // The tree is already loaded when the vehicle leaves the server's data, so the root still
        // holds all six and selects them all.
        JsonElement bus = server.data().getAsJsonArray("vehicles").remove(5);
        try {
            tree.getChildAt(0).findViewById(R.id.checkBoxCheckBox).performClick();
            // Counted in the static formData, which the wizard fills from the tree's checkboxes.
            waitFor(() -> AddReportsSingleActivity.formData.getSelectedVehicles().size() == 6);
        } finally {
            server.data().getAsJsonArray("vehicles").add(bus);
        }
    }

    @Test
    public void reopenedWizardBuildsItsOwnFirstPage() {
        Fragment first = wizard.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof ReportsIncludedListFragment);
        closeWizard();
        // Reopened with the same intent the first wizard got.
        controller = Robolectric.buildActivity(AddReportsSingleActivity.class, wizard.getIntent()).setup();
        wizard = controller.get();
        assertNotSame(first, wizard.getSupportFragmentManager().getFragments().get(0));
    }
}

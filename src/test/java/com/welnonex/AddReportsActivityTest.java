/*
 * Walks the scheduled-report wizard opened from the main screen's menu, page by page: reports,
 * frequency, vehicles, user groups, then contacts. openWizard logs in through MainActivityTest,
 * takes the intent the menu item starts and builds the activity from it. closeWizard tears that
 * activity down after every test. fillUpToContacts first checks each page's warning for an empty
 * page and then fills the page. The tests check the report the test server records on Finish, that
 * a reopened wizard builds new pages, and that Back asks before closing.
 */
package com.welnonex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.saferoad.business.R;
import com.zalnevan.ContactListFragment;
import com.zalnevan.FrequencyFragment;
import com.zalnevan.ListOfUsersFragment;
import com.zalnevan.ReportsIncludedFragment;
import com.zalnevan.VehiclesReportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddReportsActivityTest extends ServerTest {
    /**
     * Kept so closeWizard and the reopen test can drive the lifecycle; it is replaced when the
     * wizard is reopened.
     */
    private ActivityController<AddReportsActivity> controller;
    private AddReportsActivity wizard;

    @Before
    public void openWizard() {
        // each test as in a fresh process: the pages are kept in static fields
        ReportsIncludedFragment.instance = null;
        FrequencyFragment.instance = null;
        VehiclesReportFragment.instance = null;
        ListOfUsersFragment.instance = null;
        ContactListFragment.instance = null;
        // Opening through the menu item also checks that the item starts this activity.
        MainActivity main = MainActivityTest.logIn();
        shadowOf(main).clickMenuItem(R.id.action_scheduled_report);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AddReportsActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the captured intent, so whatever extras the main screen puts in it reach the
        // wizard.
        controller = Robolectric.buildActivity(AddReportsActivity.class, opened).setup();
        wizard = controller.get();
    }

    @After
    public void closeWizard() {
        controller.pause().stop().destroy();
    }

    /**
     * Rows arrive asynchronously from the server's data, so this waits until the row is laid out.
     * row is a child index, so it must be on screen.
     */
    private void tap(int list, int row) {
        RecyclerView recycler = wizard.findViewById(list);
        waitFor(() -> recycler.getChildCount() > row);
        recycler.getChildAt(row).performClick();
    }

    /** Next stays on the page and warns while the page is empty. */
    private void expectWarning(int message) {
        // Reset so the toast read below comes from this click only.
        ShadowToast.reset();
        wizard.findViewById(R.id.nextButton).performClick();
        assertEquals(wizard.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void fillUpToContacts() {
        expectWarning(R.string.please_select_report_first);
        // Rows 0 and 2 become ReportIDs "1,3" and names "Trips report,Over speed report" in the
        // saved report.
        tap(R.id.reportsIncludedRecyclerView, 0);
        tap(R.id.reportsIncludedRecyclerView, 2);
        wizard.findViewById(R.id.nextButton).performClick();

        expectWarning(R.string.please_fill_all_frequency_components);
        RadioGroup frequencies = wizard.findViewById(R.id.frequencyRadioGroup);
        // The third radio button is the choice saved as Frequency "monthly".
        frequencies.check(frequencies.getChildAt(2).getId());
        wizard.findViewById(R.id.startDateTextView).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_days)).setValue(15);
        picker.findViewById(R.id.yesButton).performClick();
        expectWarning(R.string.select_hour);
        ((Spinner) wizard.findViewById(R.id.hourSpinner)).setSelection(9);
        // The spinner's selection listener runs later on the main looper, so Next waits for
        // formData to record the hour.
        waitFor(() -> AddReportsActivity.formData.isHourSelected());
        wizard.findViewById(R.id.nextButton).performClick();

        expectWarning(R.string.please_select_atleast_one_vehicle);
        // Rows 1 and 4 are saved as VehicleIDs "101,104".
        tap(R.id.vehiclesRecyclerView, 1);
        tap(R.id.vehiclesRecyclerView, 4);
        wizard.findViewById(R.id.nextButton).performClick();

        expectWarning(R.string.please_select_atleast_one_username);
        // Row 1 is saved as UserGroupIDs "2".
        tap(R.id.listOfUsersRecyclerView, 1);
        wizard.findViewById(R.id.nextButton).performClick();
    }

    @Test
    public void eachStepWarnsThenFinishSendsTheReportAndCloses() {
        fillUpToContacts();
        EditText email = wizard.findViewById(R.id.emailEditText);
        email.setText("fleet@example.com");
        // Adding the address clears the field for the next one.
        wizard.findViewById(R.id.addEmailImageView).performClick();
        assertEquals("", email.getText().toString());

        // a user group the server no longer knows: refused, the wizard stays
        JsonElement drivers = server.data().getAsJsonArray("userGroups").remove(1);
        wizard.findViewById(R.id.finishButton).performClick();
        waitFor(() -> wizard.getString(R.string.something_went_worng).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wizard.isFinishing());
        server.data().getAsJsonArray("userGroups").add(drivers);

        wizard.findViewById(R.id.finishButton).performClick();
        // Finish succeeded once the activity is finishing; only then is the stored report read.
        waitFor(() -> wizard.isFinishing());
        JsonObject report = server.data().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("1,3", report.get("ReportIDs").getAsString());
        assertEquals("Trips report,Over speed report", report.get("Reports").getAsString());
        assertEquals("monthly", report.get("Frequency").getAsString());
        assertEquals("15", report.get("StartDate").getAsString());
        assertEquals("15,8", report.get("FrequencyComponents").getAsString());
        assertEquals("101,104", report.get("VehicleIDs").getAsString());
        assertEquals("2", report.get("UserGroupIDs").getAsString());
    }

    @Test
    public void reopenedWizardBuildsItsOwnPagesWithTheVehiclesAsTheyAreNow() {
        RecyclerView vehicles = wizard.findViewById(R.id.vehiclesRecyclerView);
        // The vehicle list must be loaded, 7 rows, before the wizard is closed, so the first pages
        // really were built.
        waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getItemCount() == 7);
        Fragment first = wizard.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof ReportsIncludedFragment);
        // The @After method still runs afterwards, on the controller of the reopened wizard.
        closeWizard();
        // With the vehicle at index 5 removed, the reopened wizard must show 6 rows, which proves
        // it loaded the list again.
        JsonElement bus = server.data().getAsJsonArray("vehicles").remove(5);
        try {
            controller = Robolectric.buildActivity(AddReportsActivity.class, wizard.getIntent()).setup();
            wizard = controller.get();
            // A new first page instance, not one carried over from the closed wizard.
            assertNotSame(first, wizard.getSupportFragmentManager().getFragments().get(0));
            RecyclerView now = wizard.findViewById(R.id.vehiclesRecyclerView);
            waitFor(() -> now.getAdapter() != null && now.getAdapter().getItemCount() == 6);
        } finally {
            // Restored in finally, because the server's data is shared by the tests that follow.
            server.data().getAsJsonArray("vehicles").add(bus);
        }
    }

    @Test
    public void backAsksBeforeClosing() {
        // Back only asks first: the negative button keeps the wizard open and the positive one
        // closes it.
        wizard.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's queued work before checking that the wizard is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wizard.isFinishing());
        wizard.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> wizard.isFinishing());
    }
}

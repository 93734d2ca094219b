/*
 * Both date labels open a DatePickerDialog through one shared method, with a flag choosing between
 * the from and the to date. After a pick, the date is written to the form and both labels are
 * redrawn from it. A spinner of status names writes the selected label into the same form.
 */
package com.zalnevan;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.saferoad.business.R;
import com.views.TextViewRegular;
import com.welnonex.AddReportsSingleActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * The single report's duration page: the from and to dates, and the vehicle status the vehicle
 * page lists, all kept in AddReportsSingleActivity.formData.
 */
public class ReportDurationFragment extends Fragment {
    /**
     * The form receives the translated label text built from this list, not the index or the
     * resource id, so the stored status follows the device language.
     */
    private static final int[] STATUSES = {R.string.all, R.string.offline, R.string.running, R.string.stopped,
            R.string.idle, R.string.over_speed, R.string.over_street_speed};
    private TextViewRegular fromView, toView;

    private void pickDate(final boolean from) {
        // The picker always opens on today's date, not on the date already held in the form.
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            // DatePickerDialog months start at 0, hence the + 1. Month index 0 and day 9 come out
            // as "01" and "09" after the four-digit year.
            String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day);
            if (from) AddReportsSingleActivity.formData.setDateFrom(date);
            else AddReportsSingleActivity.formData.setDateTo(date);
            refreshData();
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getString(from ? R.string.select_date_from : R.string.select_date_to));
        dialog.show();
    }

    /** Shows the dates the form holds. */
    public void refreshData() {
        // Runs after each pick, and is public so other code can redraw both labels from the form.
        fromView.setText(AddReportsSingleActivity.formData.getDateFrom());
        toView.setText(AddReportsSingleActivity.formData.getDateTo());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_duration, container, false);
        fromView = view.findViewById(R.id.fromDateTextView);
        toView = view.findViewById(R.id.toDateTextView);
        fromView.setOnClickListener(v -> pickDate(true));
        toView.setOnClickListener(v -> pickDate(false));
        final String[] labels = new String[STATUSES.length];
        for (int i = 0; i < labels.length; i++) labels[i] = getString(STATUSES[i]);
        Spinner statusSpinner = view.findViewById(R.id.statusSpinner);
        statusSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, labels));
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // A Spinner reports its first selection when it is laid out, so the first label is
                // stored as soon as the page shows, before any tap.
                AddReportsSingleActivity.formData.setStatus(labels[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }
}

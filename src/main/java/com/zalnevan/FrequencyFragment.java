/*
 * Each widget's listener writes straight into the static AddReportsActivity.formData rather than
 * into fragment fields, so the chosen values outlive this view. Picking a frequency clears the
 * start date. The date picker then reads the stored frequency index to decide whether the date has
 * one part or two.
 */
package com.zalnevan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.saferoad.business.R;
import com.views.TextViewRegular;
import com.welnonex.AddReportsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The scheduled report's frequency page: the frequency, the start date through DatePickerFragment
 * (a day of the month for monthly reports, a month and day otherwise) and the hour, all kept in
 * AddReportsActivity.formData.
 */
public class FrequencyFragment extends Fragment {
    public static FrequencyFragment instance;
    private TextViewRegular startDateView;

    /**
     * Hands out one shared fragment, built on the first call and reused after that for as long as
     * the public field stays set.
     */
    public static FrequencyFragment getInstance() {
        if (instance == null) {
            instance = new FrequencyFragment();
        }
        return instance;
    }

    private void pickStartDate() {
        // Index "2" is the third child of the frequency group, as stored by the radio listener
        // below. In that case only the day is kept: day 15 gives "15" with parts ["15"]. Otherwise
        // month 3 and day 15 give "3/15" with parts ["3", "15"].
        final boolean dayOnly = "2".equals(AddReportsActivity.formData.getFrequencyIndex());
        DatePickerFragment picker = DatePickerFragment.newInstance(dayOnly);
        picker.setOnDateSetListener((view, year, month, day) -> {
            List<String> parts = dayOnly ? Collections.singletonList(String.valueOf(day)) : Arrays.asList(String.valueOf(month), String.valueOf(day));
            AddReportsActivity.formData.setStartDate(TextUtils.join("/", parts), parts);
            startDateView.setText(TextUtils.join("/", parts));
        });
        picker.show(getChildFragmentManager(), "start_date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequency, container, false);
        startDateView = view.findViewById(R.id.startDateTextView);
        startDateView.setOnClickListener(v -> pickStartDate());
        RadioGroup frequencies = view.findViewById(R.id.frequencyRadioGroup);
        // The stored index is the checked view's position among all children of the group, written
        // as text, so the third child gives "2". Any non-button child placed before a button
        // shifts that number.
        frequencies.setOnCheckedChangeListener((group, checkedId) -> {
            // A new frequency asks for its own kind of start date.
            AddReportsActivity.formData.setFrequencyIndex(String.valueOf(group.indexOfChild(group.findViewById(checkedId))));
            AddReportsActivity.formData.setStartDate(null, Collections.emptyList());
            startDateView.setText("");
        });
        List<String> hours = new ArrayList<>();
        hours.add(getString(R.string.select_hour));
        for (int hour = 0; hour < 24; hour++) hours.add(String.format(Locale.ENGLISH, "%02d:00", hour));
        Spinner hourSpinner = view.findViewById(R.id.hourSpinner);
        hourSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, hours));
        hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // Position 0 is the prompt row and clears the hour. Position 6, shown as 05:00,
                // stores "5", with no leading zero.
                AddReportsActivity.formData.setHour(position == 0 ? null : String.valueOf(position - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }
}

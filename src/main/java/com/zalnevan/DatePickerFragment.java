/*
 * Shows a dialog of NumberPickers that lets the user pick either a month and a day or only a day,
 * and reports the choice through a DatePickerDialog.OnDateSetListener. newInstance stores the mode
 * in the arguments, and onCreate reads it back along with the host activity. onCreateDialog then
 * builds one of two dialogs from the same layout. The confirm buttons pass the picker values to
 * the listener and then dismiss, while the cancel buttons cancel the dialog. setOnDateSetListener
 * has to be called before a confirm button is pressed, because the confirm paths call the listener
 * directly.
 */
package com.zalnevan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.saferoad.business.R;
import com.views.ButtonBold;
import com.views.TextViewRegular;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private FragmentActivity activity;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * Stays false unless the arguments set it; onCreate reads it before onCreateDialog uses it.
     */
    private boolean dayOnly;
    /**
     * Refilled from R.array.months each time a dialog is built; the month picker shows these
     * strings in place of 1..12, so the array needs at least 12 entries.
     */
    private String[] monthNames;


    // February is always treated as 28 days.
    private int getDaysInMonth(int month) {
        // Takes a 1-based month as the month picker produces; e.g. 4 falls to default and gives
        // 30, and any value outside 1..12 also gives 30.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return 28;
            default:
                return 30;
        }
    }

    /**
     * Reads both pickers at click time, so it gets the user's last scroll; the DatePicker argument
     * to onDateSet is null because no DatePicker widget exists here.
     */
    private void confirmMonthDay(NumberPicker monthPicker, NumberPicker dayPicker, View view) {

        // The year is a fixed value; the month is passed 1-based.
        onDateSetListener.onDateSet(null, 1, monthPicker.getValue(), dayPicker.getValue());
        // Runs after the listener, so the listener has already seen the values when the dialog
        // closes.
        dismiss();
    }

    private void cancelMonthDay(View view) {
        // Uses cancel rather than dismiss, so the dialog's cancel path (DialogFragment.onCancel)
        // runs before it closes.
        getDialog().cancel();
    }

    /**
     * Only the day picker is read; e.g. picking 15 reports year 1, month 3, day 15.
     */
    private void confirmDay(NumberPicker dayPicker, View view) {
        // Year and month are fixed values in day-only mode.
        onDateSetListener.onDateSet(null, 1, 3, dayPicker.getValue());
        dismiss();
    }

    private void cancelDay(View view) {
        getDialog().cancel();
    }

    private AlertDialog createMonthDayDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Loaded from resources on each build, so the names follow the current locale.
        monthNames = activity.getResources().getStringArray(R.array.months);

        final Calendar calendar = Calendar.getInstance();

        // Null parent, because the builder places the view inside the dialog window.
        final View dialogView = inflater.inflate(R.layout.fragment_date_picker_dialog, null);
        final ButtonBold btnConfirm = dialogView.findViewById(R.id.yesButton);
        final ButtonBold btnCancel = dialogView.findViewById(R.id.noButton);
        final TextViewRegular title = dialogView.findViewById(R.id.titleTextView);
        final NumberPicker monthPicker = dialogView.findViewById(R.id.picker_month);
        final NumberPicker daysPicker = dialogView.findViewById(R.id.picker_days);

        title.setText(getString(R.string.select_month));

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is 0-based, so +1 maps it into the picker's 1..12 range; e.g. June is 5
        // in Calendar and 6 here.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        monthPicker.setDisplayedValues(monthNames);
        // Blocking descendant focus keeps the picker's text field from taking focus and raising
        // the keyboard, while scrolling still works.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Resizes the day range on each month change, and NumberPicker lowers the current
                // value to the new max; e.g. day 31 becomes 30 on moving to month 4.
                daysPicker.setMaxValue(getDaysInMonth(newVal));
            }
        });

        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        daysPicker.setMinValue(1);
        // Opens with the range of the current month so it matches what the change listener would
        // set; e.g. in February the max is 28.
        daysPicker.setMaxValue(getDaysInMonth(calendar.get(Calendar.MONTH) + 1));
        daysPicker.setValue(day);
        daysPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The lambdas capture the pickers themselves, so confirm reads the values at the moment of
        // the click, not at build time.
        btnConfirm.setOnClickListener((View targetView) -> confirmMonthDay(monthPicker, daysPicker, targetView));
        btnCancel.setOnClickListener((View targetView) -> cancelMonthDay(targetView));


        builder.setView(dialogView);
        return builder.create();
    }

    private AlertDialog createDayDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        monthNames = activity.getResources().getStringArray(R.array.months);

        final Calendar calendar = Calendar.getInstance();

        final View dialogView = inflater.inflate(R.layout.fragment_date_picker_dialog, null);
        final ButtonBold btnConfirm = dialogView.findViewById(R.id.yesButton);
        final ButtonBold btnCancel = dialogView.findViewById(R.id.noButton);
        final TextViewRegular title = dialogView.findViewById(R.id.titleTextView);
        final NumberPicker monthPicker = dialogView.findViewById(R.id.picker_month);
        final NumberPicker daysPicker = dialogView.findViewById(R.id.picker_days);

        title.setText(getString(R.string.select_day_of_month));

        // Hidden and never configured in this mode, so only the day picker is shown and read.
        monthPicker.setVisibility(View.GONE);

        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        daysPicker.setMinValue(1);
        // Fixed at 31 because no month limits the range in this mode.
        daysPicker.setMaxValue(31);
        daysPicker.setValue(day);
        daysPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        btnConfirm.setOnClickListener((View targetView) -> confirmDay( daysPicker, targetView));
        btnCancel.setOnClickListener((View targetView) -> cancelDay(targetView));


        builder.setView(dialogView);
        return builder.create();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The choice depends on dayOnly, which onCreate has already read from the arguments.
        if (dayOnly)
            return createDayDialog();
        else
            return createMonthDayDialog();
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    /**
     * dayOnly is stored under "args_is_boolean" and read back in onCreate, so true gives the
     * day-only dialog.
     */
    public static DatePickerFragment newInstance(boolean dayOnly){
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("args_is_boolean", dayOnly);
        datePickerFragment.setArguments(args);
        return datePickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();

        Bundle args = getArguments();
        // Without arguments dayOnly keeps its default of false, which gives the month-and-day
        // dialog.
        if (args != null)
            dayOnly = args.getBoolean("args_is_boolean");

    }


}

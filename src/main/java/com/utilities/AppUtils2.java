/*
 * Static, stateless helpers: null-safe collection checks, dp-to-pixel conversion, picking a ratio
 * by orientation, rounding, server date reformatting, and keyboard and window setup. The date
 * helpers parse with one fixed server pattern and return the input text when it cannot be read.
 */
package com.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/** Small helpers shared by the screens. */
public class AppUtils2 {
    /** How the server writes a date and time. */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Null counts as empty, so these checks never throw on a null collection. isEmptyList,
     * hasItems and canDelete all build on this test.
     */
    public static boolean isNotEmpty(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> items) {
        return !isNotEmpty(items);
    }

    public static boolean hasItems(Collection<?> items) {
        return isNotEmpty(items);
    }

    public static boolean canDelete(Collection<?> items) {
        return isNotEmpty(items);
    }

    /**
     * Multiplies by the system display density and rounds to the nearest pixel: 10 dp at density
     * 2.625 gives 26.25, which rounds to 26.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The first ratio in portrait, the second in landscape. */
    public static double pickRatio(double portrait, double landscape) {
        // Any orientation other than landscape, including undefined, gives the portrait value.
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? landscape : portrait;
    }

    public static double getPaddingFactor(double portrait, double landscape) {
        return pickRatio(portrait, landscape);
    }

    /**
     * Scales by 10^places, rounds to the nearest whole number, then scales back: 3.14159 with 2
     * places gives 314.159, then 314, then 3.14. A null value throws when it is unboxed.
     */
    public static double roundTo(Double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A server date and time as "yyyy-MM-dd HH:mm:ss"; text it cannot read is returned as it is. */
    public static String formatDateTime(String serverDateTime) {
        return reformat(serverDateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /** A server date and time as "yyyy-MM-ddTHH:mm", date and time split by the "T". */
    public static String convertDateTime(String serverDateTime) {
        return reformat(serverDateTime, "yyyy-MM-dd'T'HH:mm");
    }

    private static String reformat(String serverDateTime, String pattern) {
        try {
            // Makes new formatters on every call because SimpleDateFormat is not thread-safe.
            // Parsing reads only the leading text that matches, so anything after the seconds is
            // ignored.
            Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).parse(serverDateTime);
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (ParseException | NullPointerException e) {
            // Text that cannot be parsed comes back unchanged. A null input throws
            // NullPointerException inside parse and comes back as null.
            return serverDateTime;
        }
    }

    /** Starts the screen and closes the current one. */
    public static void openActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
        // Calling finish() after startActivity removes the current screen, so Back does not return
        // to it.
        activity.finish();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View is used so that getWindowToken has an
        // object to be called on.
        if (view == null) view = new View(activity);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard if it is already shown, so calling this while the
        // keyboard is open closes it.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** Keeps the soft keyboard from covering the screen's fields. */
    public static void setupScreen(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Search text in the app's font. */
    public static void styleSearchView(Context context, SearchView searchView) {
        TextView text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // If the inner text view is missing, the SearchView is left unchanged. The font is loaded
        // from assets again on every call.
        if (text != null)
            text.setTypeface(android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/universnextarabic_regular.ttf"));
    }
}

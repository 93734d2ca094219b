package com.utilities;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Date and time helpers of the historical route screen. */
public class DateTimeUtils {

    /** "HH:mm", both zero-padded. */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    /** The moment in milliseconds; the month counts from 0, as Calendar's does. */
    public static long toMillis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    public static String convertDateTime(String serverDateTime) {
        return AppUtils2.convertDateTime(serverDateTime);
    }

    public static String formatDateTime(String serverDateTime) {
        return AppUtils2.formatDateTime(serverDateTime);
    }

    public static boolean isNotEmpty(List<?> items) {
        return AppUtils2.isNotEmpty(items);
    }
}

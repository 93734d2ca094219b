package com.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.saferoad.business.R;

/**
 * Yes/no questions to the user.
 */
public class ConfirmDialog {

    /**
     * The title and the message, OK answers onConfirm and Cancel onCancel. Nothing shows over a
     * finishing activity.
     */
    public static void show(Context context, Activity activity, String message, String title, final ConfirmCallback callback) {
        if (activity.isFinishing())
            return;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                .show();
    }

    /**
     * Offers the location settings when GPS is off.
     */
    public static void showGpsDisabled(final Activity activity) {
        show(activity, activity, activity.getString(R.string.gps_disabled_message), activity.getString(R.string.gps_disabled), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

            @Override
            public void onCancel() {
            }
        });
    }
}

package com.views;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** A yes/no question in an alert dialog; the answer goes to the callback. */
public class ConfirmDialog {

    public static void show(Context context, Activity activity, String message, String title, final ConfirmCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), (dialog, which) -> callback.onConfirm())
                .setNegativeButton(context.getString(android.R.string.cancel), (dialog, which) -> callback.onCancel())
                .show();
    }
}

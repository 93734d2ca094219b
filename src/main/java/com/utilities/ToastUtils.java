/*
 * Every method shows a toast at once. showError and showErrorToast use the long duration; the
 * other four use the short one by way of showToast.
 */
package com.utilities;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user; each kind is a toast. */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showError(Context context, String message) {
        // LENGTH_LONG keeps errors on screen longer than every other kind.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorToast(Context context, String message) {
        showError(context, message);
    }

    public static void showSuccess(Context context, String message) {
        showToast(context, message);
    }

    public static void showWarning(Context context, String message) {
        showToast(context, message);
    }
}

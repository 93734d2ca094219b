/*
 * Static fields hold at most one dialog and its indicator. show first tears down any earlier one,
 * then builds a new dialog around a new indicator; hide and dismiss stop the indicator, close the
 * dialog and clear both fields.
 */
package com.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.utilities.AppUtils2;

/** The one loading dialog of the app: the ball-pulse indicator over a dimmed screen. */
public class LoadingDialog {
    private static Dialog dialog;
    private static com.wang.avi.Indicator indicator;

    public static void show(Context context) {
        dismiss();
        indicator = new com.wang.avi.indicators.BallPulseIndicator();
        // 68 dp in pixels serves as the indicator bounds, and the minimum size keeps the ImageView
        // from shrinking below it.
        int size = AppUtils2.dpToPx(68);
        indicator.setBounds(0, 0, size, size);
        ImageView view = new ImageView(context);
        view.setImageDrawable(indicator);
        view.setMinimumWidth(size);
        view.setMinimumHeight(size);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        // Not cancelable, so the back button leaves it open; only hide or dismiss closes it.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        indicator.start();
    }

    public static void hide() {
        dismiss();
    }

    public static void dismiss() {
        // Ending the animators stops their updates from redrawing after the dialog is gone.
        if (indicator != null) indicator.stop();
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window's activity is already gone
            }
        }
        // Cleared even when the dialog was not showing or dismissing threw, so the next show
        // starts with no dialog held.
        dialog = null;
        indicator = null;
    }
}

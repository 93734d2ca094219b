/*
 * Checks that the loading dialog shows a BallPulseIndicator whose three ball scales change while
 * the dialog is up, and that dismissing the dialog stops it. scales() samples the current frame by
 * drawing into a Canvas that records every scale call. run() advances the paused main looper in 16
 * ms steps, so the animation moves with the clock.
 */
package com.wang.avi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.views.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BallPulseIndicatorTest extends ServerTest {

    /** The three balls' scales as the indicator draws them now. */
    private static List<Float> scales(Indicator indicator) {
        List<Float> scales = new ArrayList<>();
        // The anonymous Canvas only records the x factor of each scale call the indicator makes
        // while drawing, one per ball.
        indicator.draw(new Canvas() {
            @Override
            public void scale(float sx, float sy) {
                scales.add(sx);
            }
        });
        return scales;
    }

    /** Lets the animation run, a frame at a time. */
    private static void run(int millis) {
        // Steps in 16 ms frames until millis is reached. For example, run(400) idles 25 times (t =
        // 0, 16 … 384) and run(200) idles 13 times, 208 ms.
        for (int t = 0; t < millis; t += 16) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    @Test
    public void ballPulseIndicatorAnimatesWhileTheDialogShows() {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the endless animation can be sampled
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The indicator is the drawable of the first child of the dialog's content view.
        ImageView view = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Indicator indicator = (Indicator) view.getDrawable();
        assertTrue(indicator instanceof com.wang.avi.indicators.BallPulseIndicator);
        assertEquals(3, scales(indicator).size());

        run(400);
        List<Float> early = scales(indicator);
        run(200);
        List<Float> later = scales(indicator);
        assertTrue(indicator.isRunning());
        // After about 400 ms the first ball is below full size, and 200 ms later the scales have
        // moved on.
        assertTrue(early.get(0) < 1f);
        assertNotEquals(early, later);

        LoadingDialog.dismiss();
        assertFalse(dialog.isShowing());
        // Dismissing must stop the drawable as well as hide the dialog.
        assertFalse(indicator.isRunning());
    }
}

/*
 * Draws three dots in a row, each shrinking to 30% and growing back in a repeating, staggered
 * pulse. onCreateAnimators gives each dot an animator that writes its scale into scaleFloats, and
 * draw reads those scales on every redraw.
 */
package com.wang.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseIndicator extends com.wang.avi.Indicator {
    private float[] scaleFloats = {1, 1, 1};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Example: with a width and height of 68, radius is (68 - 8) / 6 = 10, so three diameters plus
        // two 4px gaps span exactly 68.
        float radius = (Math.min(getWidth(), getHeight()) - 8) / 6f;
        // Starts the first dot one diameter plus a gap left of centre, so the middle dot is
        // centred. For width 68, x is 34 - 24 = 10 and the dots sit at 10, 34 and 58.
        float x = getWidth() / 2 - (radius * 2 + 4);
        float y = getHeight() / 2;

        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = radius * 2 * i + x + i * 4;
            canvas.translate(translateX, y);
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();

        int[] delays = {120, 240, 360};
        for (final int i : new int[]{0, 1, 2}) {
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            // -1 repeats forever, and the 120 ms step between start delays offsets the dots.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    scaleFloats[i] = (float) valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}

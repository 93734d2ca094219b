// Completes the loading-indicator library (not served) with the indicators' base class.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Base of the loading indicators: a drawable that draws with one paint and runs the animators its
 * subclass creates, redrawing on each of their updates.
 */
public abstract class Indicator extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Draws the indicator. */
    public abstract void draw(Canvas canvas, Paint paint);

    /** Creates the animators. */
    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    /** The drawing width. */
    public int getWidth() {
        return getBounds().width();
    }

    /** The drawing height. */
    public int getHeight() {
        return getBounds().height();
    }

    /** Adds an update listener to an animator. */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    /** Redraws. */
    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    @Override
    public void start() {
        if (animators == null) animators = onCreateAnimators();
        for (ValueAnimator animator : animators) {
            if (!animator.isStarted()) animator.start();
        }
    }

    @Override
    public void stop() {
        if (animators == null) return;
        for (ValueAnimator animator : animators) animator.end();
    }

    @Override
    public boolean isRunning() {
        return animators != null && !animators.isEmpty() && animators.get(0).isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

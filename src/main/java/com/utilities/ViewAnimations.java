/*
 * Static view animation helpers: height-based collapse and expand of a view, a fall-down layout
 * animation for a RecyclerView's items, and rotations for an image and an expand arrow. Collapse
 * and expand set the view's layout height on each frame and request a new layout, taking 500 ms
 * each.
 */
package com.utilities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.saferoad.business.R;

public class ViewAnimations {


    public static void collapse(final View v) {
        // The height is read once at start, so the view must already be measured; at interpolated
        // time 0.25 a 200 px view is set to 200 - 50 = 150 px.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view with GONE rather than leaving a zero height.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * (interpolatedTime));
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    public static void expand(final View v) {
        // Matches the parent's inner width and takes the height its content wants.
        View parent = (View) v.getParent();
        v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = v.getMeasuredHeight();

        // Set before VISIBLE so the view first appears almost collapsed rather than at its current
        // height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT so later content changes can resize the
                // view; earlier frames scale the measured height.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RecyclerView.LayoutParams.WRAP_CONTENT
                        : (int) (initialHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }


    /**
     * runs the fall-down layout animation on the items of the given recyclerView
     */
    public static void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // Requires an attached adapter; the data-set change makes the items lay out again so the
        // scheduled animation plays on them.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    public static void rotateImage(float angle, ImageView imageView) {
        // Starts rotated by -angle around the view's center and turns back to 0; for an angle of
        // 90 it begins a quarter turn counter-clockwise.
        RotateAnimation anim = new RotateAnimation(-angle, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        imageView.startAnimation(anim);
    }


    /**
     * When expanded is true the arrow spins from 180 degrees, otherwise from -180, so the two states
     * turn in opposite directions. fillAfter keeps the end state after 200 ms.
     */
    public static void rotateArrow(boolean expanded, View view) {

        RotateAnimation anim;
        if (expanded == true)
            anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        else
            anim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(200);
        anim.setFillAfter(true);
        view.startAnimation(anim);

    }
}

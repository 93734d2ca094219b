/*
 * Linear layout manager whose smooth scrolls run at a fixed physical speed instead of the default
 * one. smoothScrollToPosition builds a LinearSmoothScroller with an overridden speed and starts it
 * toward the requested position.
 */
package com.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Defers to the default, which asks this layout manager for the direction toward
                // the target.
                return super.computeScrollVectorForPosition(targetPosition);
            }

            // fixed scroll speed: 200 ms per inch
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by density keeps the physical speed constant: on a 400 dpi screen this
                // is 0.5 ms per pixel, so a 1000 px scroll takes about 500 ms.
                return 200f / displayMetrics.densityDpi;
            }
        };

        // The target must be set before startSmoothScroll attaches the scroller to this layout
        // manager.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


}

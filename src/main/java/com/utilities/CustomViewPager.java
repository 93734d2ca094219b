package com.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off. Pages can still be changed from code.
 */
public class CustomViewPager extends ViewPager {

    // Indicates whether swiping is enabled or not
    private boolean isSwipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides the onInterceptTouchEvent method to prevent touch events if swiping is disabled
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returns false without calling super. The pager then never starts a drag,
        // and child views keep receiving touches.
        return isSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * Overrides the onTouchEvent method to prevent touch events if swiping is disabled
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipeEnabled && super.onTouchEvent(ev);
    }


    /**
     * Method to enable or disable swiping
     */
    public void setPagingEnabled(boolean isSwipeEnabled) {
        // Takes effect from the next touch event.
        this.isSwipeEnabled = isSwipeEnabled;
    }
}

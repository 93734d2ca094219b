/*
 * Map view that keeps an enclosing scroll container from taking touches while a finger is on the
 * map. On ACTION_DOWN it asks the parent to stop intercepting, and on ACTION_UP it allows
 * interception again. A parent given through setViewParent is used instead of the direct parent.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

public class MyMapView extends MapView {
    private ViewParent parent;

    public MyMapView(Context context,
                     AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Disallow ScrollView to intercept touch events.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The request travels up the parent chain, so the explicit parent may be any
                // ancestor.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                else
                    getParent().requestDisallowInterceptTouchEvent(true);

                break;


            case MotionEvent.ACTION_UP:
                // Allow ScrollView to intercept touch events.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(false);
                else
                    getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }

        // Returns the map view's own decision; the parent requests only affect whether ancestors
        // intercept.
        return super.onInterceptTouchEvent(ev);
    }

    public void setViewParent(ViewParent ve) {
        parent = ve;
    }


}

// Completes the swipe library (not served) with its SwipeLayout: a row whose surface (its last child) is
// dragged toward the start edge to show the bottom view (its first child, laid at the end edge), which
// stays still under the surface (LayDown) and is hidden while the row is closed. Released past half of
// the bottom view's width the row opens, otherwise it closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown
    }

    private final List<SimpleSwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        slide(open ? -bottomWidth() : 0);
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    public void open() {
        slide(-bottomWidth());
        if (!open) {
            open = true;
            for (SimpleSwipeListener listener : listeners) listener.onOpen(this);
        }
    }

    public void close() {
        open = false;
        slide(0);
    }

    private int bottomWidth() {
        return getChildAt(0).getWidth();
    }

    private void slide(float offset) {
        getChildAt(getChildCount() - 1).setTranslationX(offset);
        getChildAt(0).setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float offset = Math.max(-bottomWidth(), Math.min(0, (open ? -bottomWidth() : 0) + event.getX() - downX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                slide(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset < -bottomWidth() / 2f) open();
                else close();
                return true;
        }
        return super.onTouchEvent(event);
    }
}

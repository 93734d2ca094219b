/*
 * Collects a panel's settings, then build creates the SlidePanel and, only when gestures are
 * enabled and another view is set, puts a touch listener on that view.
 */
package app.ui.slider;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SlidePanel over a view: its edge, start state, listeners, and another view that slides
 * the panel in when a touch on it ends (with gestures enabled).
 */
public class SlidePanelBuilder {
    private final View view;
    /**
     * Passed to the panel as is, so listeners added after build still reach it.
     */
    private final List<SlidePanel.Listener> listeners = new ArrayList<>();
    /**
     * Defaults: slide from the bottom and start hidden.
     */
    private int gravity = Gravity.BOTTOM;
    private SlidePanel.State startState = SlidePanel.State.HIDDEN;
    private boolean gesturesEnabled;
    private View otherView;

    public SlidePanelBuilder(View view) {
        this.view = view;
    }

    public SlidePanelBuilder withListeners(SlidePanel.Listener... listeners) {
        // Appends, so repeated calls add to the listeners already given.
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    public SlidePanelBuilder withStartGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlidePanelBuilder withLoggingEnabled(boolean enabled) {
        return this;
    }

    public SlidePanelBuilder withGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
        return this;
    }

    public SlidePanelBuilder withStartState(SlidePanel.State state) {
        this.startState = state;
        return this;
    }

    public SlidePanelBuilder withSlideFromOtherView(View otherView) {
        this.otherView = otherView;
        return this;
    }

    public SlidePanel build() {
        final SlidePanel panel = new SlidePanel(view, gravity, startState, listeners);
        if (gesturesEnabled && otherView != null) {
            // Replaces any touch listener the other view already had.
            otherView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the lifting of a finger shows the panel; a touch on the other view
                    // never hides it.
                    if (event.getAction() == MotionEvent.ACTION_UP) panel.show();
                    // Returning false leaves the event to the other view, so its own clicks and
                    // scrolling still work.
                    return false;
                }
            });
        }
        return panel;
    }
}

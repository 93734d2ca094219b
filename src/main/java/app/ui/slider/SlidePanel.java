/*
 * Moves a view by translation: show animates it back to its resting place, hide jumps it one full
 * width or height toward its edge and removes it from layout, and both then tell every listener.
 * The constructor applies the start state at once, so listeners hear it while the panel is built.
 */
package app.ui.slider;

import android.view.Gravity;
import android.view.View;

import java.util.List;

/**
 * A panel that slides in from an edge of its parent and out again. Listeners hear the slide as a
 * percentage (0 fully shown, 100 fully hidden) and the panel's visibility when it changes.
 */
public class SlidePanel {
    public enum State {HIDDEN, SHOWED}

    public interface Listener {
        interface Slide extends Listener {
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }
    }

    private final View view;
    private final int gravity;
    private final List<Listener> listeners;

    SlidePanel(View view, int gravity, State startState, List<Listener> listeners) {
        this.view = view;
        this.gravity = gravity;
        this.listeners = listeners;
        if (startState == State.HIDDEN) hide();
        else show();
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(0).translationY(0).setDuration(300).start();
        // Listeners hear 0 when the animation starts, not when it ends, and isVisible is already
        // true.
        notifyListeners(0, View.VISIBLE);
    }

    public void hide() {
        boolean vertical = gravity == Gravity.BOTTOM || gravity == Gravity.TOP;
        // For BOTTOM and a 400 px tall view the offset is 400 down; TOP gives -400, START or LEFT
        // the negative width, other gravities the positive width.
        float offset = vertical ? view.getHeight() : view.getWidth();
        if (gravity == Gravity.TOP || gravity == Gravity.START || gravity == Gravity.LEFT) offset = -offset;
        view.setTranslationX(vertical ? 0 : offset);
        view.setTranslationY(vertical ? offset : 0);
        view.setVisibility(View.GONE);
        notifyListeners(100, View.GONE);
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    private void notifyListeners(float percent, int visibility) {
        for (Listener listener : listeners) {
            if (listener instanceof Listener.Slide) ((Listener.Slide) listener).onSlide(percent);
            if (listener instanceof Listener.Visibility) ((Listener.Visibility) listener).onVisibilityChanged(visibility);
        }
    }
}

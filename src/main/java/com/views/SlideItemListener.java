package com.views;

/**
 * Told when a card's show/hide button switches its option: the new state and the card's row.
 */
public interface SlideItemListener {
    void onShowChanged(boolean showing, int position);
}

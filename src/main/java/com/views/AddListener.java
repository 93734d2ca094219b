package com.views;

/**
 * A row chosen in a list, and the add button of a row.
 */
public interface AddListener {
    void onSelected(int index);

    default void onAddClicked(int index) {
    }
}

package com.views;

/**
 * Told which row of a list was picked; lists with an add button also report its row.
 */
public interface AddListener {
    void onSelected(int index);

    default void onAddClicked(int position) {
    }
}

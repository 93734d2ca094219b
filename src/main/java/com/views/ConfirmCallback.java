package com.views;

/**
 * The answer to a question put to the user (ConfirmDialog), or a done/undone outcome handed back
 * by a component.
 */
public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}

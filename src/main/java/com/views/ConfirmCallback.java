package com.views;

/** The answer to a ConfirmDialog (or another yes/no step). */
public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}

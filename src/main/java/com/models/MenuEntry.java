/*
 * Holds one menu row's resource id, title and icon, set once by the constructor and read through
 * getters.
 */
package com.models;

import android.graphics.drawable.Drawable;

public class MenuEntry {

    private int resId;
    private String title;
    private Drawable icon;

    public MenuEntry(int id, int resId, String title, Drawable drawable) {
        this.resId = resId;
        this.title = title;
        icon = drawable;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }
}

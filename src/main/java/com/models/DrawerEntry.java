/*
 * Holds one drawer row's resource id, title and icon; the constructor sets all three and nothing
 * here changes them afterwards.
 */
package com.models;

import android.graphics.drawable.Drawable;

public class DrawerEntry {

    private int resId;
    private String title;
    private Drawable icon;

    public DrawerEntry(int resId, String title, Drawable drawable) {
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

/*
 * Holds one card of the options panel. All display values are fixed by the constructor, and only
 * showing can change.
 */
package com.models;

import android.graphics.drawable.Drawable;

/**
 * One card of the map's options panel. type names the option (0 places, 1 cluster, 2 traffic,
 * 3 landmarks, 4 geofences); showing is whether it is switched on.
 */
public class SlideItem {
    private final int type;
    private final Drawable icon;
    private final String title;
    private final String description;
    private final int backgroundColor;
    private final Drawable buttonBackground;
    private final boolean showButton;
    private final boolean addButton;
    /**
     * The only mutable field. It defaults to false, so every card starts switched off until
     * setShowing(true) is called.
     */
    private boolean showing;

    /**
     * The Drawables are stored as passed, without copying, so a Drawable given to two cards is
     * shared by both.
     */
    public SlideItem(int type, Drawable icon, String title, String description, int backgroundColor,
                     Drawable buttonBackground, boolean showButton, boolean addButton) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.backgroundColor = backgroundColor;
        this.buttonBackground = buttonBackground;
        this.showButton = showButton;
        this.addButton = addButton;
    }

    /**
     * Returned exactly as given; this class attaches no behaviour to any value.
     */
    public int getType() {
        return type;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getButtonBackground() {
        return buttonBackground;
    }

    public boolean hasShowButton() {
        return showButton;
    }

    public boolean hasAddButton() {
        return addButton;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}

package com.models;

/**
 * One navigation drawer row: its label, icon and the title string resource it stands for.
 */
public class DrawerItem {

    private String label;
    private int iconRes;
    private int titleRes;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}

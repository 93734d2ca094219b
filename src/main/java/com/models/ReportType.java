package com.models;

import com.google.gson.annotations.SerializedName;

/** A report type the server offers (ID and Name), as the report wizards list and choose it. */
public class ReportType {
    @SerializedName("ID")
    private Integer id;

    @SerializedName("Name")
    private String name;

    private boolean selected;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

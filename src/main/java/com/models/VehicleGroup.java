/*
 * Holds a vehicle group's id and name from the JSON keys ID and Name, plus a selection flag.
 */
package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleGroup {

    @Expose
    @SerializedName("ID")
    private Integer groupId;

    @Expose
    @SerializedName("Name")
    private String groupName;

    /**
     * Local only; starts false and changes just through setSelected.
     */
    private boolean selected;

    public Integer getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

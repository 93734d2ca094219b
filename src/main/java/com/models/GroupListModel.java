/*
 * Models vehicle groups for an expandable RecyclerView: a GroupListModel is a named Parent whose
 * children are GroupItem rows, each with a server id, a name and a local selection flag.
 */
package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.bignerdranch.expandablerecyclerview.model.Parent;

/**
 * getChildList() returns the same groups list as getGroups(), and isInitiallyExpanded() always returns false. Neither name nor
 * groups carries Gson annotations.
 */
public class GroupListModel implements Parent<GroupListModel.GroupItem> {
    private String name;
    private List<GroupItem> groups;

    public GroupListModel() {
    }

    @Override
    public List<GroupItem> getChildList() {
        return groups;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getName() {
        return name;
    }

    public List<GroupItem> getGroups() {
        return groups;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list is stored as given, with no copy, so later edits to it show through getChildList.
     */
    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing GroupListModel and has to
     * be created through one.
     */
    public class GroupItem {
        @Expose
        @SerializedName("ID")
        private Integer groupId;

        @Expose
        @SerializedName("Name")
        private String groupName;

        /**
         * Carries no Gson annotations; it starts false and setSelected is the only code here that
         * changes it.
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
}

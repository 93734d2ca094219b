package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import d.b.a.d.b;

/**
 * a() returns the same groups list as getGroups(), and b() always returns false. Neither name nor
 * groups carries Gson annotations.
 */
public class GroupListModel implements b<GroupListModel.GroupItem> {
    private String name;
    private List<GroupItem> groups;

    public GroupListModel() {
    }

    @Override
    public List<GroupItem> a() {
        return groups;
    }

    @Override
    public boolean b() {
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

    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;
    }

    /**
     * GroupItem is a non-static inner class, so creating one requires an enclosing GroupListModel
     * instance. selected has no Gson annotations and defaults to false.
     */
    public class GroupItem {
        @Expose
        @SerializedName("ID")
        private Integer groupId;

        @Expose
        @SerializedName("Name")
        private String groupName;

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

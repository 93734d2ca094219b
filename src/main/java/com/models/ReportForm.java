/*
 * The report lists are final and changed in place through add/remove pairs, while single values
 * are set one at a time. The schedule is built up from a frequency, a start date with its picked
 * parts, and an hour. getFrequencyComponents joins the parts and the hour into one list. List
 * getters return the live lists, so changes a caller makes to them show up in the form.
 */
package com.models;

import java.util.ArrayList;
import java.util.List;

/**
 * What a report wizard gathers step by step (AddReportsActivity and AddReportsSingleActivity each
 * keep one): the report types, the schedule, vehicles, user groups and contacts, or the duration.
 */
public class ReportForm {
    /**
     * Kept in the order added. removeReport drops the first entry equal to the one given, and
     * ReportType keeps Object's identity equality.
     */
    private final List<ReportType> selectedReportRecords = new ArrayList<>();
    private String frequencyIndex;
    private String startDate;
    /**
     * Only setStartDate writes this list: it clears it and then copies, so earlier picks do not
     * linger.
     */
    private final List<String> dateComponents = new ArrayList<>();
    /**
     * Null until setHour is called. isHourSelected and getFrequencyComponents both test for null,
     * so setting null clears the choice.
     */
    private String hour;
    private final List<GroupListModel.GroupItem> selectedVehicleGroups = new ArrayList<>();
    private final List<VehicleGroup> selectedUserGroups = new ArrayList<>();
    private boolean usersEnabled;
    private final List<String> users = new ArrayList<>();
    private final List<String> emails = new ArrayList<>();
    private final List<String> phones = new ArrayList<>();
    private String description;
    private boolean notifyEnabled;
    private String dateFrom;
    private String dateTo;
    private String status;
    /**
     * Not final: setSelectedVehicles stores the caller's own list, so later changes to that list
     * show up here.
     */
    private List<Item> selectedVehicles = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public List<ReportType> getSelectedReportRecords() {
        return selectedReportRecords;
    }

    public void addReport(ReportType report) {
        selectedReportRecords.add(report);
    }

    public void removeReport(ReportType report) {
        selectedReportRecords.remove(report);
    }

    /** The names of the chosen report types, in the order chosen. */
    public List<String> getReports() {
        // Builds a new list on each call, so picks A then B give A's name then B's name, and
        // editing the result leaves the form unchanged.
        List<String> names = new ArrayList<>();
        for (ReportType report : selectedReportRecords) names.add(report.getName());
        return names;
    }

    public String getFrequencyIndex() {
        return frequencyIndex;
    }

    public void setFrequencyIndex(String frequencyIndex) {
        this.frequencyIndex = frequencyIndex;
    }

    public String getStartDate() {
        return startDate;
    }

    /** The start date and the parts it was picked from (day, or month and day). */
    public void setStartDate(String startDate, List<String> components) {
        this.startDate = startDate;
        // Clearing first lets a second pick replace the parts: for example ["3","14"] followed by
        // ["7"] leaves ["7"].
        dateComponents.clear();
        dateComponents.addAll(components);
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    /** The picked date parts, then the hour once one is chosen. */
    public List<String> getFrequencyComponents() {
        // Copies the parts so the hour is never added to dateComponents itself: parts ["5"] with
        // hour "10" give ["5","10"], and with no hour the result is ["5"].
        List<String> components = new ArrayList<>(dateComponents);
        if (hour != null) components.add(hour);
        return components;
    }

    /** A frequency and a start date are chosen. */
    public boolean isScheduleSet() {
        // The hour is not required here; isHourSelected checks it separately.
        return frequencyIndex != null && startDate != null;
    }

    public boolean isHourSelected() {
        return hour != null;
    }

    public List<GroupListModel.GroupItem> getSelectedVehicleGroups() {
        return selectedVehicleGroups;
    }

    public void addGroup(GroupListModel.GroupItem group) {
        selectedVehicleGroups.add(group);
    }

    public void removeGroup(GroupListModel.GroupItem group) {
        selectedVehicleGroups.remove(group);
    }

    public List<VehicleGroup> getSelectedUserGroups() {
        return selectedUserGroups;
    }

    /**
     * Adds to selectedUserGroups; removeItem removes from it.
     */
    public void addItem(VehicleGroup group) {
        selectedUserGroups.add(group);
    }

    public void removeItem(VehicleGroup group) {
        selectedUserGroups.remove(group);
    }

    public boolean isUsersEnabled() {
        return usersEnabled;
    }

    public List<String> getUsers() {
        return users;
    }

    public void addEmail(String email) {
        emails.add(email);
    }

    public void addPhone(String phone) {
        phones.add(phone);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    /** The status label the vehicle page lists, null for all. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Item> getSelectedVehicles() {
        return selectedVehicles;
    }

    public void setSelectedVehicles(List<Item> selectedVehicles) {
        this.selectedVehicles = selectedVehicles;
    }
}

/*
 * Holds one notification as Gson reads it: address, date-time text and message from the keys
 * Address, Datetime and NotificationText, all kept as strings with getters only.
 */
package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("Address")
    @Expose
    private String address;

    @SerializedName("Datetime")
    @Expose
    private String datetime;

    @SerializedName("NotificationText")
    @Expose
    private String notificationText;

    public String getAddress() {
        return address;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getNotificationText() {
        return notificationText;
    }
}

/*
 * Holds fleet totals that Gson reads from the JSON keys named in the @SerializedName annotations,
 * plus a nested last-location object. The getters expose some totals under other names: the active
 * count is the online number, the inactive count is the offline number, and the idle count is the
 * alarms count. Every value is boxed, so a missing key leaves it null instead of zero.
 */
package com.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardModel implements Parcelable {
    @Expose
    @SerializedName(value = "TotalVehiclesNumber")
    private Integer totalVehiclesNumber;
    @Expose
    @SerializedName(value = "TotalOnlineNumber")
    private Integer totalOnlineNumber;
    /**
     * A Double, so fractional percentages survive deserialization.
     */
    @Expose
    @SerializedName(value = "TotalVehiclesOnlinePercentage")
    private Double totalVehiclesOnlinePercentage;
    @Expose
    @SerializedName(value = "TotalOfflineNumber")
    private Integer totalOfflineNumber;
    @Expose
    @SerializedName(value = "TotalAlarmsCount")
    private Integer totalAlarmsCount;
    @Expose
    @SerializedName(value = "TotalLongtimeOffline")
    private Integer totalLongtimeOffline;
    @Expose
    @SerializedName(value = "TotleExpiringUsers")
    private Integer totalExpiringUsers;
    @Expose
    @SerializedName(value = "LastVehicleLocation")
    private LastVehicleLocation lastVehicleLocation;

    public DashboardModel() {
    }


    protected DashboardModel(Parcel in) {
    }

    public static final Creator<DashboardModel> CREATOR = new Creator<DashboardModel>() {
        @Override
        public DashboardModel createFromParcel(Parcel in) {
            return new DashboardModel(in);
        }

        @Override
        public DashboardModel[] newArray(int size) {
            return new DashboardModel[size];
        }
    };

    public LastVehicleLocation getLastVehicleLocation() {
        return lastVehicleLocation;
    }

    /**
     * Backed by the TotalAlarmsCount value, since the class has no separate idle field.
     */
    public Integer getIdleCount() {
        return totalAlarmsCount;
    }

    public Integer getTotalLongtimeOffline() {
        return totalLongtimeOffline;
    }

    /**
     * Returns the TotalOfflineNumber value, the same field setInactiveCount writes.
     */
    public Integer getInactiveCount() {
        return totalOfflineNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the TotalOnlineNumber value, the same field setActiveCount writes.
     */
    public Integer getActiveCount() {
        return totalOnlineNumber;
    }

    public Integer getTotalCount() {
        return totalVehiclesNumber;
    }

    public Double getTotalVehiclesOnlinePercentage() {
        return totalVehiclesOnlinePercentage;
    }

    public Integer getTotalExpiringUsers() {
        return totalExpiringUsers;
    }


    public void setInactiveCount(Integer totalOfflineNumber) {
        this.totalOfflineNumber = totalOfflineNumber;
    }

    public void setActiveCount(Integer totalOnlineNumber) {
        this.totalOnlineNumber = totalOnlineNumber;
    }

    /**
     * Writes the field behind TotalVehiclesNumber, which getTotalCount reads.
     */
    public void setTotalCount(Integer totalVehiclesNumber) {
        this.totalVehiclesNumber = totalVehiclesNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

package com.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every count is boxed and starts as null, so any getter may return null. Unbox with care.
 */
public class DashboardModel implements Parcelable {
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "TotalVehiclesNumber")
    private Integer totalVehiclesNumber;
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "TotalOnlineNumber")
    private Integer totalOnlineNumber;
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "TotalVehiclesOnlinePercentage")
    private Double totalVehiclesOnlinePercentage;
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "TotalOfflineNumber")
    private Integer totalOfflineNumber;
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "TotalAlarmsCount")
    private Integer totalAlarmsCount;
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "TotalLongtimeOffline")
    private Integer totalLongtimeOffline;
    /**
     * The key string differs from the field name. Keep it exactly as written.
     */
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "TotleExpiringUsers")
    private Integer totalExpiringUsers;
    @d.c.c.v.a
    @d.c.c.v.c_2(value = "LastVehicleLocation")
    private StubText lastVehicleLocation;

    /**
     * Leaves every field null until it is set.
     */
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

    public StubText getLastVehicleLocation() {
        return lastVehicleLocation;
    }

    public Integer getTotalAlarmsCount() {
        return totalAlarmsCount;
    }

    public Integer getTotalLongtimeOffline() {
        return totalLongtimeOffline;
    }

    public Integer getTotalOfflineNumber() {
        return totalOfflineNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getTotalOnlineNumber() {
        return totalOnlineNumber;
    }

    public Integer getTotalVehiclesNumber() {
        return totalVehiclesNumber;
    }

    public Double getTotalVehiclesOnlinePercentage() {
        return totalVehiclesOnlinePercentage;
    }

    public Integer getTotalExpiringUsers() {
        return totalExpiringUsers;
    }


    public void setTotalOfflineNumber(Integer totalOfflineNumber) {
        this.totalOfflineNumber = totalOfflineNumber;
    }

    public void setTotalOnlineNumber(Integer totalOnlineNumber) {
        this.totalOnlineNumber = totalOnlineNumber;
    }

    public void setTotalVehiclesNumber(Integer totalVehiclesNumber) {
        this.totalVehiclesNumber = totalVehiclesNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

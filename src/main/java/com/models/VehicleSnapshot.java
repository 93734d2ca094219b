package com.models;

import com.google.gson.annotations.SerializedName;

/** A vehicle's live status as the realtime database holds it under the vehicle's serial number. */
public class VehicleSnapshot {
    @SerializedName("SerialNumber")
    private String serialNumber;
    @SerializedName("EngineStatus")
    private String engineStatus;
    @SerializedName("RecordDateTime")
    private String recordDateTime;
    @SerializedName("Address")
    private String address;
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("Speed")
    private String speed;
    @SerializedName("IsOffline")
    private boolean offline;
    @SerializedName("DeviceType")
    private String deviceType;
    /** Set by the dashboard when the last record is older than the engine state allows. */
    private transient boolean outdated;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getEngineStatus() {
        return engineStatus;
    }

    public String getRecordDateTime() {
        return recordDateTime;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public boolean isOffline() {
        return offline;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setOutdated(boolean outdated) {
        this.outdated = outdated;
    }
}

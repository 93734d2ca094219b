/*
 * Holds one status sample from JSON: coordinates, speed, vehicle status and record time. The
 * numbers are boxed Doubles with no setters, so a missing key leaves null, and callers that need
 * primitives must check before unboxing.
 */
package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleStatusRecord {

    @Expose
    @SerializedName("Latitude")
    private Double latitude;

    @Expose
    @SerializedName("Longitude")
    private Double longitude;

    @Expose
    @SerializedName("Speed")
    private Double speed;

    @Expose
    @SerializedName("VehicleStatus")
    private String vehicleStatus;

    @Expose
    @SerializedName("RecordDateTime")
    private String recordDateTime;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getRecordDateTime() {
        return recordDateTime;
    }

    public Double getSpeed() {
        return speed;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }
}

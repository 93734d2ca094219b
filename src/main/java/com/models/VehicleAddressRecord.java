/*
 * Holds one address entry from JSON: record date-time, address and vehicle status, all strings set
 * by Gson and exposed through getters only.
 */
package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleAddressRecord {

    @Expose
    @SerializedName("RecordDateTime")
    private String recordDateTime;

    @Expose
    @SerializedName("Address")
    private String address;

    @Expose
    @SerializedName("VehicleStatus")
    private String vehicleStatus;

    public String getAddress() {
        return address;
    }

    public String getRecordDateTime() {
        return recordDateTime;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }
}

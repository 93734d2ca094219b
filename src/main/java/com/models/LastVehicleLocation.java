package com.models;

import com.google.gson.annotations.SerializedName;

public class LastVehicleLocation {

    @SerializedName("PlateNumber")
    private String plateNumber;

    /**
     * The last vehicle's plate number, null when the server sends none.
     */
    public String getPlateNumber() {
        return plateNumber;
    }
}

package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One report type the server offers, as the report screens list and send it.
 */
public class VehicleRecord {
    @Expose
    @SerializedName("ID")
    private int id;

    public int getId() {
        return id;
    }
}

package com.models;

import com.google.gson.annotations.SerializedName;

public class StubText {

    @SerializedName("PlateNumber")
    private String plateNumber;

    /**
     * The last vehicle's plate number, null when the server sends none.
     */
    public String show() {
        return plateNumber;
    }
}

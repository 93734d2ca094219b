/*
 * Carries one point of interest as Gson reads it: id, icon string, latitude, longitude and name.
 * Every field is boxed and has no setter, so any key missing from the JSON leaves null.
 */
package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Poi  {

    @Expose
    @SerializedName("ID")
    private Integer poiId;

    @Expose
    @SerializedName("Icon")
    private String icon;

    @Expose
    @SerializedName("Latitude")
    private Double latitude;

    @Expose
    @SerializedName("Longitude")
    private Double longitude;

    @Expose
    @SerializedName("POIName")
    private String poiName;

    public Integer getPoiId() {
        return poiId;
    }

    public String getIcon() {
        return icon;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPoiName() {
        return poiName;
    }

}

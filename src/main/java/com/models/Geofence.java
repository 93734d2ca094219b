/*
 * Carries one geofence as Gson reads it: id, name, center point and radius from the JSON keys ID,
 * GeofenceName, GeofenceCenterPoint and GeofenceRadius. There are no setters, so values come only
 * from deserialization and stay null for keys the JSON lacks.
 */
package com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geofence {

    @Expose
    @SerializedName("ID")
    private Integer geofenceId;

    @Expose
    @SerializedName("GeofenceName")
    private String geofenceName;

    @Expose
    @SerializedName("GeofenceCenterPoint")
    private String geofenceCenterPoint;

    @Expose
    @SerializedName("GeofenceRadius")
    private Integer geofenceRadius;
    
    public String getGeofenceCenterPoint() {
        return geofenceCenterPoint;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public Integer getGeofenceRadius() {
        return geofenceRadius;
    }
    
    public Integer getGeofenceId() {
        return geofenceId;
    }

}

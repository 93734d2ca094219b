/*
 * Stores a titled coordinate pair and turns it into a Maps LatLng on demand.
 */
package com.models;

import com.google.android.gms.maps.model.LatLng;

public class MapPoint {
    private Double latitude;
    private Double longitude;
    private String title;

    public MapPoint(Double latitude, Double longitude, String title, Double speed, String recievedAt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }

    /**
     * Builds a new LatLng on every call; both coordinates are unboxed, so neither may be null.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }
}

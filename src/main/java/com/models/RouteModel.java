package com.models;

/**
 * One leg of a planned route as the directions service answered it: distance in metres and
 * duration in seconds, both as text, and the encoded overview polyline.
 */
public class RouteModel {
    private String status;
    private String distance;
    private String duration;
    private String polyline;

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }
}

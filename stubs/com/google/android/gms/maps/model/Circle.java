// Stand-in for Google Play services' Circle: a drawn circle's settings kept in memory; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> mapCircles;
    private LatLng center;
    private double radius;
    private boolean visible = true;

    /** Made by GoogleMap.addCircle; mapCircles is the map's circle list, which this circle leaves on remove(). */
    public Circle(CircleOptions options, List<Circle> mapCircles) {
        this.mapCircles = mapCircles;
        center = options.getCenter();
        radius = options.getRadius();
    }

    public void remove() {
        mapCircles.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

package com.utilities.circles;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A circle drawn on the map with two draggable markers: its centre, which moves it, and a handle on
 * its edge east of the centre, which resizes it within minRadius and maxRadius (metres, -1 for no
 * limit). The opacities scale the colours' alpha. steps, zIndex and the two thresholds are kept by
 * CircleManager's call but nothing here needs them.
 */
public class RadiusCircle {

    public enum ChangeKind {
        none, minRadius, maxRadius, radiusChange, moved
    }

    private final Circle circle;
    private final Marker centerMarker;
    private final Marker radiusMarker;
    private final int minRadius, maxRadius;
    private LatLng center;
    private double radius;

    public RadiusCircle(GoogleMap map, LatLng center, double radius, int strokeWidth, int fillColor, int strokeColor,
                        int steps, int minRadius, int maxRadius, int zIndex,
                        float fillOpacity, float strokeOpacity, float dragThreshold, float moveThreshold) {
        this.center = center;
        this.radius = radius;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        circle = map.addCircle(new CircleOptions().center(center).radius(radius).strokeWidth(strokeWidth)
                .fillColor(withOpacity(fillColor, fillOpacity)).strokeColor(withOpacity(strokeColor, strokeOpacity)));
        centerMarker = map.addMarker(new MarkerOptions().position(center).draggable(true));
        radiusMarker = map.addMarker(new MarkerOptions().position(GeoUtils.offsetLatLng(center, radius)).draggable(true));
    }

    private static int withOpacity(int color, float opacity) {
        return Color.argb((int) (Color.alpha(color) * opacity), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The centre marker moves the circle and its handle; the handle sets the radius, held to the
     * limits (the handle then goes back onto the edge). Any other marker is none of this circle's.
     */
    public ChangeKind onMarkerMoved(Marker marker) {
        if (marker.equals(centerMarker)) {
            center = marker.getPosition();
            circle.setCenter(center);
            radiusMarker.setPosition(GeoUtils.offsetLatLng(center, radius));
            return ChangeKind.moved;
        }
        if (!marker.equals(radiusMarker))
            return ChangeKind.none;
        ChangeKind kind = ChangeKind.radiusChange;
        radius = GeoUtils.distanceMeters(center, marker.getPosition());
        if (minRadius != -1 && radius < minRadius) {
            radius = minRadius;
            kind = ChangeKind.minRadius;
        } else if (maxRadius != -1 && radius > maxRadius) {
            radius = maxRadius;
            kind = ChangeKind.maxRadius;
        }
        if (kind != ChangeKind.radiusChange)
            radiusMarker.setPosition(GeoUtils.offsetLatLng(center, radius));
        circle.setRadius(radius);
        return kind;
    }
}

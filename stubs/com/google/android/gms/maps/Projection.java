// Stand-in for Google Play services' Projection: a snapshot of the camera that maps degrees to screen pixels linearly (256 * 2^zoom pixels per 360 degrees, both axes).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int width;
    private final int height;

    /**
     * Tilt and bearing are dropped; the Maps SDK's projection follows both.
     */
    Projection(CameraPosition camera, int width, int height) {
        this.target = camera.target;
        this.pixelsPerDegree = pixelsPerDegree(camera.zoom);
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(double zoom) {
        return 256.0 * Math.pow(2.0, zoom) / 360.0;
    }

    static double zoomForPixelsPerDegree(double pixelsPerDegree) {
        return Math.log(pixelsPerDegree * 360.0 / 256.0) / Math.log(2.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dLng = location.longitude - target.longitude;
        if (dLng >= 180.0) dLng -= 360.0;
        if (dLng < -180.0) dLng += 360.0;
        double x = width / 2.0 + dLng * pixelsPerDegree;
        // Latitude scales linearly, whereas the Maps SDK projects it by Mercator, so points off
        // the equator land at other pixels.
        double y = height / 2.0 - (location.latitude - target.latitude) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = target.longitude + (point.x - width / 2.0) / pixelsPerDegree;
        double lat = target.latitude - (point.y - height / 2.0) / pixelsPerDegree;
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        double halfLng = width / 2.0 / pixelsPerDegree;
        double halfLat = height / 2.0 / pixelsPerDegree;
        double west = halfLng >= 180.0 ? -180.0 : target.longitude - halfLng;
        double east = halfLng >= 180.0 ? Math.nextDown(180.0) : target.longitude + halfLng;
        LatLng southwest = new LatLng(target.latitude - halfLat, west);
        LatLng northeast = new LatLng(target.latitude + halfLat, east);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}

// Stand-in for Google Play services' CameraUpdateFactory: builds the camera changes the app asks for; bounds are fitted with Projection's linear scale.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /** Centres the bounds and takes the largest zoom at which they fit in width x height less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, w, h) -> {
            int innerWidth = width - 2 * padding;
            int innerHeight = height - 2 * padding;
            if (innerWidth <= 0 || innerHeight <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): View size is too small after padding is applied.");
            }
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) lngSpan += 360.0;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double pixelsPerDegree = Math.min(lngSpan > 0 ? innerWidth / lngSpan : Double.POSITIVE_INFINITY,
                    latSpan > 0 ? innerHeight / latSpan : Double.POSITIVE_INFINITY);
            float zoom = Double.isInfinite(pixelsPerDegree) ? GoogleMap.MAX_ZOOM
                    : (float) Projection.zoomForPixelsPerDegree(pixelsPerDegree);
            return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
        });
    }
}

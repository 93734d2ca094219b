// Stand-in for Google Play services' Polyline: a drawn line's points and settings kept in memory; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private boolean visible;

    /** Made by GoogleMap.addPolyline; mapPolylines is the map's list, which this line leaves on remove(). */
    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        this.mapPolylines = mapPolylines;
        points = new ArrayList<>(options.getPoints());
        visible = options.isVisible();
    }

    public void remove() {
        mapPolylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

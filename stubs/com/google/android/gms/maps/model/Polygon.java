// Stand-in for Google Play services' Polygon: a drawn polygon's settings kept in memory; remove() takes it off its map (used by maps-utils).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> mapPolygons;
    private float zIndex;
    private boolean visible;
    private boolean clickable;

    /** Made by GoogleMap.addPolygon; mapPolygons is the map's list, which this polygon leaves on remove(). */
    public Polygon(PolygonOptions options, List<Polygon> mapPolygons) {
        this.mapPolygons = mapPolygons;
        zIndex = options.getZIndex();
        visible = options.isVisible();
        clickable = options.isClickable();
    }

    public void remove() {
        mapPolygons.remove(this);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}

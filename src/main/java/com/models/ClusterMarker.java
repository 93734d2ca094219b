package com.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.a;

import d.c.d.a.e.b;

/**
 * A0() and getTitle() always return null. B() returns the position given to the constructor, and
 * zIndex and icon are fixed at construction.
 */
public class ClusterMarker implements b {
    public final float zIndex;
    public final a icon;
    private final LatLng position;

    public ClusterMarker(LatLng position, String title, float zIndex, a icon) {
        this.zIndex = zIndex;
        this.icon = icon;
        this.position = position;
    }

    @Override
    public String A0() {
        return null;
    }

    @Override
    public LatLng B() {
        return position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public float getZIndex() {
        return zIndex;
    }

    public a getIcon() {
        return icon;
    }
}

package com.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptor;

import com.google.maps.android.clustering.ClusterItem;

/**
 * getSnippet() and getTitle() always return null. getPosition() returns the position given to the
 * constructor, and zIndex and icon are fixed at construction.
 */
public class ClusterMarker implements ClusterItem {
    public final float zIndex;
    public final BitmapDescriptor icon;
    private final LatLng position;

    public ClusterMarker(LatLng position, String title, float zIndex, BitmapDescriptor icon) {
        this.zIndex = zIndex;
        this.icon = icon;
        this.position = position;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public float getZIndex() {
        return zIndex;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}

// Stand-in for Google Play services' BitmapDescriptor: an icon that remembers the resource it came from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id, or 0 when the icon was not made from a resource. */
    public int getResourceId() {
        return resourceId;
    }
}

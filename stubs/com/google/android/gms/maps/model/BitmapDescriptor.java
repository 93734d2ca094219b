// Stand-in for Google Play services' BitmapDescriptor: an icon that remembers where it came from (resource id, bitmap or default-marker hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The drawable resource id, or 0 when the icon was not made from a resource. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null when the icon was not made from a bitmap. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default marker's hue, or -1 when the icon is not a default marker. */
    public float getHue() {
        return hue;
    }
}

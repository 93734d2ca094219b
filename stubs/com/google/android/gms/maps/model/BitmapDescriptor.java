// Stand-in for Google Play services' BitmapDescriptor: an icon that remembers where it came from (resource id or bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 when the icon was not made from a resource. */
    public int getResourceId() {
        return resourceId;
    }
}

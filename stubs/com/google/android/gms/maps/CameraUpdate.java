// Stand-in for Google Play services' CameraUpdate: a change of camera that GoogleMap applies in moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    /** Computes the new camera from the current one and the map's size in pixels. */
    interface Transform {
        CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight);
    }

    final Transform transform;

    CameraUpdate(Transform transform) {
        this.transform = transform;
    }
}

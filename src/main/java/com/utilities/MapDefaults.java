package com.utilities;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map defaults: where the camera starts with no position known, and the fill colours that
 * geofence circles take.
 */
public final class MapDefaults {
    /** Riyadh. */
    public static final LatLng DEFAULT_LOCATION = new LatLng(24.7136, 46.6753);

    private MapDefaults() {
    }

    public static final class Palette {
        /** Translucent fills; index 0 is never picked by the geofence overlay. */
        public static final int[] strokes = {0x33000000, 0x332196F3, 0x334CAF50, 0x33FF9800, 0x33E91E63,
                0x339C27B0, 0x3300BCD4, 0x33FFC107, 0x33795548};

        private Palette() {
        }
    }
}

// Stand-in for Google Play services' GroundOverlay: a drawn image overlay kept in memory; remove() takes it off its map (used by maps-utils).
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> mapOverlays;
    private boolean visible;

    /** Made by GoogleMap.addGroundOverlay; mapOverlays is the map's list, which this overlay leaves on remove(). */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> mapOverlays) {
        this.mapOverlays = mapOverlays;
        visible = options.isVisible();
    }

    public void remove() {
        mapOverlays.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

// Stand-in for Google Play services' UiSettings: the map's on-screen control switches, taken and not kept (nothing
// draws the controls).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

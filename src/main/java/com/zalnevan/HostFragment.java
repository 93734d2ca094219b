package com.zalnevan;

/**
 * Listener interfaces of the screens that host a map: MapStyleDialog hands the chosen style to its
 * target fragment through MapStyleListener.
 */
public class HostFragment {

    public interface MapStyleListener {
        void onMapStyleSelected(int styleId);
    }
}

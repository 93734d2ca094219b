// Stand-in for Google Play services' TileProvider: gives the tile at x, y and zoom (implemented by maps-utils' heatmaps).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}

/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose drawing lives in Google Play services:
 * it draws nothing and keeps what the app hands it, so that a test or a run can read it back.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> map;
    private final TileProvider tileProvider;
    private boolean visible;

    /** Made by GoogleMap.addTileOverlay; map is the list of the overlays on the map. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.map = map;
        tileProvider = options.tileProvider;
        visible = options.visible;
    }

    public void remove() {
        map.remove(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}

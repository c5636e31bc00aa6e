/*
 * Tile coverage for one floor: a zoom range and, for each zoom level, inclusive x and y tile
 * bounds. FloorRangesDeserializer fills the package-private fields, setFloor tags the range with
 * its floor, and hasTile answers whether a requested tile lies inside the coverage.
 */
package se.dranorio.superuser.ui.map;

import java.util.Collections;
import java.util.Map;

public class FloorTileRange {
    int zoomMin;
    int zoomMax;
    /**
     * Empty until deserialization replaces it, so a freshly constructed instance reports no tiles
     * at all.
     */
    Map<Integer, ZoomMinMax> zoomToMinMaxMap = Collections.emptyMap();

    private Floor floor;

    public FloorTileRange() {}

    public Floor getFloor() {
        return floor;
    }

    public FloorTileRange setFloor(Floor floor) {
        this.floor = floor;
        return this;
    }

    /**
     * Whether a tile exists at x and y on this zoom level.
     */
    public boolean hasTile(int x, int y, int zoom) {
        ZoomMinMax minMax = zoomToMinMaxMap.get(zoom);
        // Every check must pass: zoom lies within zoomMin to zoomMax inclusive, there is an entry
        // for that zoom, and x and y fall inside its bounds. Take a zoom range of 12 to 17 and
        // bounds [[10, 12], [20, 25]] at zoom 15: tile (11, 20) at zoom 15 exists, while (13, 20)
        // at zoom 15, or any tile at zoom 18, does not.
        return zoom >= zoomMin && zoom <= zoomMax && minMax != null && minMax.supportX(x) && minMax.supportY(y);
    }

    /**
     * Inclusive tile bounds for a single zoom level.
     */
    static class ZoomMinMax {
        private int zoom;
        private int minX;
        private int maxX;
        private int minY;
        private int maxY;

        ZoomMinMax(int zoom, int minX, int maxX, int minY, int maxY) {
            this.zoom = zoom;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }

        public int getMaxX() {
            return maxX;
        }

        public int getMaxY() {
            return maxY;
        }

        public int getMinX() {
            return minX;
        }

        public int getMinY() {
            return minY;
        }

        public int getZoom() {
            return zoom;
        }

        public boolean supportX(int x) {
            return x >= minX && x <= maxX;
        }

        public boolean supportY(int y) {
            return y >= minY && y <= maxY;
        }

        @Override
        public String toString() {
            return "ZoomMinMax{" +
                    "zoom=" + zoom +
                    ", minX=" + minX +
                    ", maxX=" + maxX +
                    ", minY=" + minY +
                    ", maxY=" + maxY +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "FloorTileRange{" +
                "zoomMin=" + zoomMin +
                ", zoomMax=" + zoomMax +
                ", floor=" + floor +
                ", zoomToMinMaxMap=" + zoomToMinMaxMap +
                '}';
    }
}

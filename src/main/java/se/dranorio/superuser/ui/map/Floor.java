/*
 * Map floors, each tied to a numeric map id and a name; getFloorFromMapId turns a map id back into
 * a floor.
 */
package se.dranorio.superuser.ui.map;

public enum Floor {
    FLOOR_BOTTOM(2, "activity-center"),
    FLOOR_TOP(3, "playground"),
    /***
     * Special case where we don't want to have a floor.
     */
    FLOOR_BOTH(1, "");

    private final int mMapId;
    private final String mName;

    Floor(int mapId, String name) {
        mMapId = mapId;
        mName = name;
    }

    /**
     * Linear search over the values: an id of 3 gives FLOOR_TOP, while an id that matches no
     * floor, such as 7, falls back to FLOOR_BOTH.
     */
    public static Floor getFloorFromMapId(int mapId) {
        Floor[] floors = Floor.values();

        for (Floor floor : floors) {
            if (mapId == floor.mMapId) {
                return floor;
            }
        }
        return FLOOR_BOTH;
    }

    public final String getName() {
        return mName;
    }
}

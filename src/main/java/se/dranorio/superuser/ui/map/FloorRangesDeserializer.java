/*
 * A Gson deserializer that reads the tile coverage of one floor: the overall zoom limits, plus
 * inclusive x and y tile ranges for each zoom level. It first reads zoomMin and zoomMax. It then
 * walks the bounds object, whose keys are zoom levels written as strings and whose values are a
 * pair of [min, max] arrays, x first and y second, and stores one ZoomMinMax per zoom. The floor
 * is not set here; callers add it afterwards with setFloor.
 */
package se.dranorio.superuser.ui.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FloorRangesDeserializer implements JsonDeserializer<FloorTileRange> {
    @Override
    public FloorTileRange deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        JsonObject obj = json.getAsJsonObject();

        FloorTileRange floorTileRange = new FloorTileRange();
        floorTileRange.zoomMin = getZoomMin(obj);
        floorTileRange.zoomMax = getZoomMax(obj);

        HashMap<Integer, FloorTileRange.ZoomMinMax> zoomMinMaxMap = new HashMap<>();

        JsonObject bounds = getBoundsObject(obj);

        for (Map.Entry<String, JsonElement> boundEntry : bounds.entrySet()) {
            // A key that is not a decimal integer makes parseInt throw NumberFormatException,
            // which aborts the whole range.
            Integer zoom = Integer.parseInt(boundEntry.getKey());

            // A value of [[10, 12], [20, 25]] gives minX 10, maxX 12, minY 20 and maxY 25.
            FloorTileRange.ZoomMinMax zoomMinMax = new FloorTileRange.ZoomMinMax(
                    zoom,
                    getArrayX(boundEntry.getValue()).get(0).getAsInt(),
                    getArrayX(boundEntry.getValue()).get(1).getAsInt(),
                    getArrayY(boundEntry.getValue()).get(0).getAsInt(),
                    getArrayY(boundEntry.getValue()).get(1).getAsInt()
            );
            zoomMinMaxMap.put(zoom, zoomMinMax);
        }

        floorTileRange.zoomToMinMaxMap = zoomMinMaxMap;

        return floorTileRange;
    }

    private int getZoomMin(JsonObject jsonObject) {
        // JsonObject.get returns null for a missing member, so an absent zoomMin, zoomMax or
        // bounds ends in a NullPointerException.
        return jsonObject.get("zoomMin").getAsInt();
    }

    private int getZoomMax(JsonObject jsonObject) {
        return jsonObject.get("zoomMax").getAsInt();
    }

    private JsonObject getBoundsObject(JsonObject jsonObject) {
        return jsonObject.get("bounds").getAsJsonObject();
    }

    private JsonArray getArrayX(JsonElement json) {
        return json.getAsJsonArray().get(0).getAsJsonArray();
    }

    private JsonArray getArrayY(JsonElement json) {
        return json.getAsJsonArray().get(1).getAsJsonArray();
    }
}

/*
 * Keeps the locations shown on one map, keyed by id, together with the set of categories currently
 * shown and the current floor. add puts a location on the map and applies the floor and category
 * rules. filter and onFloorChange change that state and reapply the rules to every stored
 * location. updateAll takes a full snapshot: beacons missing from it are removed, then each entry
 * either adds a new location or updates or flags the stored one with the same id.
 */
package se.dranorio.superuser.ui.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.ui.IconGenerator;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.dranorio.superuser.ui.widget.FloorButton;

public class LocationsManager implements Filterable, LocationsContainer, FloorButton.OnFloorChangeListener {
    private static final String LOG_TAG = LocationsManager.class.getSimpleName();

    private final Context context;
    private final GoogleMap map;
    private final IconGenerator iconGenerator;
    private final Map<String, Location> locations = new HashMap<>();
    /**
     * Starts with every category, so nothing is hidden until filter removes one.
     */
    private final Set<LocationCategory> filters = EnumSet.allOf(LocationCategory.class);
    /**
     * The floor used until the first onFloorChange call.
     */
    private Floor floor = Floor.FLOOR_TOP;

    @UiThread
    public LocationsManager(@NonNull Context context, @NonNull GoogleMap map) {
        this.context = context;
        this.map = map;
        iconGenerator = new IconGenerator(context);
    }

    /**
     * The floor rule first, then a location whose category is filtered out is hidden.
     */
    private void applyFilters(Location location) {
        // setFloor resets visibility from the floor alone, so the category check must come after
        // it; a category that is shown again becomes visible only through this call.
        location.setFloor(floor);
        if (!filters.contains(location.getType().getCategory())) {
            location.filter(location.getType().getCategory(), false);
        }
    }

    private void update(Location location) {
        Log.v(LOG_TAG, "Update " + location);
        Location oldLocation = getLocation(location.getId());

        if (oldLocation == null) {
            // only add missing locations that aren't lost beacons
            if (!location.isBeaconLost()) {
                add(location);
            }
        } else {
            // A known id reported as lost keeps its position and gets the lost icon; otherwise its
            // marker moves toward the new position.
            if (location.isLost()) {
                oldLocation.markerError(context, iconGenerator, location.getType());
            } else {
                oldLocation.updateMarker(location, iconGenerator);
            }
        }
    }

    @Override
    @UiThread
    public void add(Location location) {
        Log.v(LOG_TAG, "Add " + location);
        // A second add with the same id replaces the map entry, and putOnMap draws a marker for
        // the new object.
        locations.put(location.getId(), location);
        location.putOnMap(map, iconGenerator);
        applyFilters(location);
    }

    @Override
    @UiThread
    public void addAll(Iterable<Location> eventLocations) {
        for (Location location : eventLocations) {
            add(location);
        }
    }

    @Override
    public void filter(@NonNull LocationCategory category, boolean display) {
        if (display) {
            filters.add(category);
        } else {
            filters.remove(category);
        }

        for (Location location : locations.values()) {
            applyFilters(location);
        }
    }

    @UiThread
    public Location getLocation(String id) {
        return locations.get(id);
    }

    @Override
    public void onFloorChange(Floor floor) {
        this.floor = floor;
        for (Location location : locations.values()) {
            applyFilters(location);
        }
    }

    /**
     * Updates all locations.
     */
    @UiThread
    public void updateAll(@NonNull List<Location> newLocations) {
        Map<String, Location> newLocationsMap = new HashMap<>();
        for (Location location : newLocations) {
            // If the list repeats an id, the later entry wins here, yet update still runs once for
            // each entry.
            newLocationsMap.put(location.getId(), location);
        }

        // Remove all beacons that doesn't still exist.
        Iterator<Location> iterator = locations.values().iterator();
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // values; non-beacon locations are kept even when they are missing from the list.
        while (iterator.hasNext()) {
            Location location = iterator.next();
            if (location.isBeacon() && !newLocationsMap.containsKey(location.getId())) {
                location.removeMarker();
                iterator.remove();
            }
        }

        for (Location location : newLocations) {
            update(location);
        }
    }
}

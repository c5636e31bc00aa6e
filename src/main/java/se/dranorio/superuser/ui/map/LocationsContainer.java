/*
 * A sink for locations, taken one at a time or from any Iterable.
 */
package se.dranorio.superuser.ui.map;

public interface LocationsContainer {
    void add(Location location);
    void addAll(Iterable<Location> locations);
}

/*
 * Something whose markers can be shown or hidden per location category.
 */
package se.dranorio.superuser.ui.map;

public interface Filterable {
    void filter(LocationCategory category, boolean accept);
}

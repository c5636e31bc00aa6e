/*
 * Marker styles, where each type fixes a filter category, an icon drawable and whether its marker
 * lies flat. getMarkerOptions builds options for a new marker. updateMarker restyles an existing
 * marker with the same icon, flatness and anchor, so a marker can switch type in place.
 */
package se.dranorio.superuser.ui.map;

import android.support.annotation.AnyThread;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import se.dranorio.superuser.R;

public enum LocationType {
    MASTER(LocationCategory.POSITIONS, R.drawable.ic_marker_master, true),
    MASTER_LOST(LocationCategory.POSITIONS, R.drawable.ic_marker_master_position_lost, true),
    SLAVE(LocationCategory.POSITIONS, R.drawable.ic_marker_slave, true),
    WRISTBAND(LocationCategory.POSITIONS, R.drawable.ic_marker_position, false),
    WRISTBAND_LOST(LocationCategory.POSITIONS, R.drawable.ic_marker_position_lost, false),
    SERVICE(LocationCategory.SERVICES, R.drawable.ic_marker_service, false),
    FOOD(LocationCategory.FOOD, R.drawable.ic_marker_food, false),
    ACTIVITY(LocationCategory.ACTIVITIES, R.drawable.ic_marker_activity, false),
    WC(LocationCategory.WC, R.drawable.ic_marker_wc, false);

    /**
     * Anchors are fractions of the icon: U 0.5 is the horizontal middle and V 1.0 the bottom edge,
     * so upright pins touch the position with their tip.
     */
    private static final float ANCHOR_U = 0.5f;
    private static final float ANCHOR_V = 1.0f;
    /**
     * Flat markers lie on the map and are centred on the position instead.
     */
    private static final float ANCHOR_V_FLAT = 0.5f;

    private final LocationCategory category;
    private final @DrawableRes int iconRes;
    private final boolean flat;

    LocationType(@NonNull LocationCategory category, @DrawableRes int iconRes, boolean flat) {
        this.category = category;
        this.iconRes = iconRes;
        this.flat = flat;
    }

    @AnyThread
    private float anchorV() {
        // For example, MASTER is flat and anchors at (0.5, 0.5), while FOOD anchors at (0.5, 1.0).
        return flat ? ANCHOR_V_FLAT : ANCHOR_V;
    }

    @AnyThread
    private BitmapDescriptor getBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(iconRes);
    }

    @AnyThread
    public final LocationCategory getCategory() {
        return category;
    }

    @AnyThread @NonNull
    public final MarkerOptions getMarkerOptions() {
        // Returns a new MarkerOptions on every call, so callers can add a position, title and
        // snippet without affecting other markers.
        return new MarkerOptions()
                .icon(getBitmapDescriptor())
                .flat(flat)
                .anchor(ANCHOR_U, anchorV());
    }

    @UiThread
    public final void updateMarker(@NonNull Marker marker) {
        marker.setIcon(getBitmapDescriptor());
        marker.setFlat(flat);
        marker.setAnchor(ANCHOR_U, anchorV());
    }
}

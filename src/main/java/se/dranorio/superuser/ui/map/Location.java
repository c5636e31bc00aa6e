/*
 * A point on the map that owns its Google Maps marker. It is either a beacon in the POSITIONS
 * category, which also gets an extra label marker, or a fixed place. Instances are built through
 * Builder. A manager calls putOnMap once, then controls visibility with setFloor and filter, and
 * passes newer Location objects to updateMarker or markerError. Each update moves the marker at
 * most a fixed step toward the reported position. withLostDescription derives a lost copy whose
 * description says how long ago the last update arrived.
 */
package se.dranorio.superuser.ui.map;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import se.dranorio.superuser.R;

public final class Location implements Filterable {
    /**
     * These are 1000 and 60000 milliseconds, used to turn elapsed time into whole seconds or
     * minutes.
     */
    private static final long TIME_ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static final long TIME_ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private final LocationType type;
    private final String name;
    private final String description;
    private final Floor floor;
    private final boolean isLost;
    private final String id;
    /**
     * Set when the object is created and refreshed by every updateMarker call; timeSinceLastUpdate
     * measures from it.
     */
    private long lastUpdate = now();
    /**
     * Null until putOnMap runs; filter, setFloor and updateMarker check for null, while
     * removeMarker and markerError dereference it directly.
     */
    private Marker marker;
    private Marker labelMarker;
    /**
     * Not final, because updateMarker replaces it with each clamped step.
     */
    private LatLng position;

    /** 
     * Maximum distance a marker is moved on the map in a single update.
     */
    private static final double MAX_DISTANCE_DELTA_IN_METERS = 5 * TimeUnit.MILLISECONDS.toSeconds(TIME_ONE_SECOND_MILLIS);

    @UiThread
    private Location(String id, LocationType type, String name, String description,
                   LatLng position, Floor floor, boolean isLost) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.position = position;
        this.floor = floor;
        this.isLost = isLost;
    }

    private void createLabelMarker(@NonNull GoogleMap map, @NonNull IconGenerator iconFactory) {
        // The bubble is rotated 90 degrees and its content back by 90, so the text stays upright;
        // the anchor is taken from the generator so the rotated icon sits on the position.
        iconFactory.setRotation(90);
        iconFactory.setContentRotation(-90);
        labelMarker = map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(getLabelText())))
                .position(position)
                .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
    }

    @UiThread
    private boolean isWristband() {
        return type == LocationType.WRISTBAND;
    }

    @UiThread
    private boolean isWristbandLostTimeout() {
        return true;
    }

    /**
     * Limits the distance between the current and the new position
     * to the maximum delta distance.
     * @param newPosition the new position received.
     * @return the new position of marker, keeping the maximum delta distance
     * when moving.
     */
    @UiThread
    private LatLng limitPositionChange(LatLng oldPositon, LatLng newPosition) {
        float[] distanceAndBearing = LatLngUtils.calculateDistanceAndBearing(oldPositon, newPosition);
        float distance = distanceAndBearing[0];
        float bearing = distanceAndBearing[1];

        // For example, a report 12 m away yields a point 5 m from the old position along the
        // initial bearing, while a report 3 m away is taken as it is.
        if (distance > MAX_DISTANCE_DELTA_IN_METERS) {
            distance = (float) MAX_DISTANCE_DELTA_IN_METERS;
            return LatLngUtils.calculateNextPoint(oldPositon, distance, bearing);
        } else {
            return newPosition;
        }
    }

    @AnyThread
    public final void filter(@NonNull LocationCategory category, boolean display) {
        // Acts only on its own category, and only once a marker exists; the label marker follows
        // the main marker's visibility.
        if (marker != null && category == type.getCategory()) {
            marker.setVisible(display);
            if (labelMarker != null) {
                labelMarker.setVisible(display);
            }
        }
    }

    @AnyThread
    public final String getId() {
        return id;
    }

    @AnyThread @NonNull
    public final CharSequence getLabelText() {
        // For example, name Gate and description Entrance give "Gate, Entrance"; a null or empty
        // description gives just the name.
        return description != null && !description.isEmpty()
                ? String.format(Locale.getDefault(), "%s, %s", name, description)
                : name;
    }

    @AnyThread
    public final LatLng getLatLng() {
        return position;
    }

    @AnyThread
    public final LocationType getType() {
        return type;
    }

    @AnyThread
    public final boolean isBeacon() {
        // Master, slave and wristband types, lost or not, all belong to POSITIONS, so each of them
        // counts as a beacon.
        return type.getCategory() == LocationCategory.POSITIONS;
    }

    @AnyThread
    public final boolean isBeaconLost() {
        return type == LocationType.WRISTBAND_LOST || type == LocationType.MASTER_LOST;
    }

    @AnyThread
    public final boolean isLost() {
        return isLost;
    }

    @UiThread
    public final void markerError(@NonNull Context context, @NonNull IconGenerator iconFactory,
                                  LocationType lostType) {
        // The marker gets the name as its snippet and the icon of the lost type, and the label is
        // redrawn to show only the name.
        if (isWristbandLostTimeout()) {
            String snippet = name;
            marker.setSnippet(snippet);
            lostType.updateMarker(marker);
            if (labelMarker != null) {
                labelMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(snippet)));
            }
        }
    }

    @UiThread
    public final void putOnMap(@NonNull GoogleMap map, @NonNull IconGenerator iconFactory) {
        // A second call would draw another marker and lose track of the first one, so it throws
        // instead.
        if (marker != null) {
            throw new IllegalStateException("Marker already exists on the map");
        }
        MarkerOptions options = type.getMarkerOptions().position(position);
        // Beacons get no title or snippet; their text is shown on the separate label marker
        // instead.
        if (!isBeacon()) {
            options.title(name).snippet(description);
        }
        marker = map.addMarker(options);

        if (isBeacon()) {
            createLabelMarker(map, iconFactory);
        }
    }

    @UiThread
    public final void removeMarker() {
        // Requires putOnMap to have run, since marker is used here without a null check.
        marker.remove();

        if (labelMarker != null) {
            labelMarker.remove();
        }
    }

    @UiThread
    public final void setFloor(Floor currentFloor) {
        if (marker != null) {
            // Visible when the location is on the given floor or when FLOOR_BOTH is the current
            // floor; for example, a FLOOR_TOP location is hidden while FLOOR_BOTTOM is current.
            // The label copies the result.
            marker.setVisible(floor.equals(currentFloor) || currentFloor == Floor.FLOOR_BOTH);
            if (labelMarker != null) {
                labelMarker.setVisible(marker.isVisible());
            }
        }
    }

    @AnyThread
    @Override
    public final String toString() {
        // Locale.US keeps the text the same on every device locale; the description is included
        // only for the lost beacon types.
        return isBeaconLost()
                ? String.format(Locale.US, "%s(%s:%s): %s", type, id, name, description)
                : String.format(Locale.US, "%s(%s:%s)", type, id, name);
    }

    /** Modify visual location of this marker. Does nothing if marker doesn't exist on map */
    @UiThread
    public final void updateMarker(@NonNull Location update, @NonNull IconGenerator iconFactory) {
        if (marker != null) {
            lastUpdate = now();
            // Moves at most 5 m toward the update's position per call, so the marker catches up
            // over several updates.
            position = limitPositionChange(position, update.position);
            marker.setPosition(position);
            // The icon, flatness and anchor come from the update's type, so a change such as
            // WRISTBAND to WRISTBAND_LOST shows at once.
            update.type.updateMarker(marker);
            if (labelMarker != null) {
                labelMarker.setPosition(position);
                labelMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(update.getLabelText())));
            } else {
                // Without a label marker, the text is carried by the marker's title and snippet
                // instead.
                marker.setTitle(update.name);
                marker.setSnippet(update.description);
            }
        }
    }

    @AnyThread @NonNull
    public final Location withLostDescription(@NonNull Context context) {
        // Only a location without a description becomes lost; one that already has text is
        // returned unchanged. The copy starts with a new lastUpdate, because that field is not
        // passed through the Builder.
        if (description == null) {
            return Builder.from(this)
                    .withLostDescription(timeSinceLastUpdate(), context)
                    .lost()
                    .build();
        } else {
            return this;
        }
    }

    private long now() {
        return new Date().getTime();
    }

    private long timeSinceLastUpdate() {
        return now() - lastUpdate;
    }

    private static String lostDescription(long millisecondsSinceUpdate, Context context) {
        String lostDescription = null;
        // Nothing is reported for 30 seconds or less, which leaves the description null. For
        // example, 45000 ms gives 45 in the seconds plural, while 150000 ms gives 2 in the minutes
        // plural, because the division truncates.
        if (millisecondsSinceUpdate > 30000) {
            long time = millisecondsSinceUpdate < TIME_ONE_MINUTE_MILLIS
                    ? millisecondsSinceUpdate / TIME_ONE_SECOND_MILLIS
                    : millisecondsSinceUpdate / TIME_ONE_MINUTE_MILLIS;
            String since = context.getResources().getQuantityString(millisecondsSinceUpdate < TIME_ONE_MINUTE_MILLIS
                    ? R.plurals.location_last_seen_seconds
                    : R.plurals.location_last_seen_minutes, (int) time, time);
            lostDescription = context.getString(R.string.location_last_seen, since);
        }
        return lostDescription;
    }

    @UiThread
    public static final class Builder {
        private static final String EMPTY_STRING = "";

        /**
         * Defaults are an empty id and name, no description, position or type, FLOOR_BOTH, and not
         * lost.
         */
        private String id = EMPTY_STRING;
        private LocationType type = null;
        private String name = EMPTY_STRING;
        private String description = null;
        private LatLng position = null;
        private Floor floor = Floor.FLOOR_BOTH;
        private boolean isLost = false;

        private Builder() {
        }

        private Builder(@NonNull String id, @NonNull LocationType type, @NonNull String name,
                                 @Nullable String description, @NonNull LatLng position, @NonNull Floor floor, boolean isLost) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.description = description;
            this.position = position;
            this.floor = floor;
            this.isLost = isLost;
        }

        @NonNull
        @CheckResult
        public static Builder empty() {
            return new Builder();
        }

        @NonNull
        @CheckResult
        public static Builder from(@NonNull Location location) {
            return new Builder(location.id, location.type, location.name, location.description,
                    location.position, location.floor, location.isLost);
        }

        /**
         * Throws IllegalStateException, since the check is on the builder's state at build time
         * rather than on an argument.
         */
        private static void require(boolean condition, String error) {
            if (!condition) {
                throw new IllegalStateException(error);
            }
        }

        @NonNull @CheckResult
        public final Location build() {
            // Only type and floor are checked; position is not, so a location built without
            // withPosition carries a null position.
            require(type != null, "Location type must not be null");
            require(floor != null, "Floor must be set to FLOOR_TOP, FLOOR_BOTTOM or FLOOR_BOTH");
            return new Location(id, type, name, description, position, floor, isLost);
        }

        @NonNull
        @CheckResult
        public final Builder lost() {
            isLost = true;
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder lost(boolean lost) {
            isLost = lost;
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder withDescription(@NonNull String description) {
            this.description = description;
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder withFloor(@NonNull Floor floor) {
            this.floor = floor;
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder withId(@NonNull String id) {
            this.id = id;
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder withLostDescription(long millisecondsSinceUpdate, @NonNull Context context) {
            // Sets description to null when the elapsed time is 30 seconds or less.
            description = lostDescription(millisecondsSinceUpdate, context);
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder withName(@NonNull String name) {
            this.name = name;
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder withPosition(@NonNull LatLng position) {
            this.position = position;
            return this;
        }

        @NonNull
        @CheckResult
        public final Builder withType(@NonNull LocationType type) {
            this.type = type;
            return this;
        }
    }

}

/*
 * Geodesic helpers. Distances and bearings come from Android's Location.distanceBetween, and
 * calculateNextPoint walks a given distance along a heading on a sphere with the mean Earth
 * radius.
 */
package se.dranorio.superuser.ui.map;

import com.google.android.gms.maps.model.LatLng;

public class LatLngUtils {
    private static final double EARTH_RADIUS_IN_METERS = 6371009;

    private LatLngUtils() {
    }

    public static float calculateDistance(LatLng from, LatLng to) {
        return calculateDistanceAndBearing(from, to)[0];
    }

    public static float[] calculateDistanceAndBearing(LatLng from, LatLng to) {
        // distanceBetween puts the distance in meters at index 0, the initial bearing at 1 and the
        // final bearing at 2, so the array needs three slots.
        float[] results = new float[3];
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results;
    }

    public static LatLng calculateNextPoint(LatLng from, double distanceInMeters, double headingInDegrees) {
        // Angular distance in radians: the arc length divided by the sphere's radius.
        double d = distanceInMeters / EARTH_RADIUS_IN_METERS;
        double bearing = Math.toRadians(headingInDegrees);
        double latitude1 = Math.toRadians(from.latitude);
        double longitude1 = Math.toRadians(from.longitude);

        double sinLatitude1 = Math.sin(latitude1);
        double cosLatitude1 = Math.cos(latitude1);
        double cosD = Math.cos(d);
        double sinD = Math.sin(d);
        double sinBearing = Math.sin(bearing);
        double cosBearing = Math.cos(bearing);

        double lat = Math.asin((sinLatitude1 * cosD) + sinD * cosLatitude1 * cosBearing);

        double lng = longitude1 + Math.atan2(sinBearing * sinD * cosLatitude1, cosD - sinLatitude1 * Math.sin(lat));
        // Wraps longitude into the range -π to π; for example, a raw 190° becomes (190 + 540) mod
        // 360 − 180 = −170°.
        lng = (lng + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
    }
}

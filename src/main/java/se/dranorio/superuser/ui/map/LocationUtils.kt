/*
 * Builds a map Location for a named object from an optional position. A known position gives the
 * normal type with coordinates and floor, while a missing one gives the lost type.
 */
package se.dranorio.superuser.ui.map

import com.google.android.gms.maps.model.LatLng
import se.dranorio.superuser.services.position.ObjectPosition

object LocationUtils {

    // Always reports no elapsed time, so a known position is never treated as lost.
    private fun timeSinceTimestamp(position: ObjectPosition): Long {
        return 0
    }

    fun getLocation(name: String, id: String, position: ObjectPosition?, locationType: LocationType, lostLocationType: LocationType): Location {
        val builder = Location.Builder.empty()
                .withId(id)
                .withName(name)

        return if (position != null) {
            // A position counts as lost only if timeSinceTimestamp exceeds 30000.
            val isLost = timeSinceTimestamp(position) > 30000
            val latLng = LatLng(position.latitude, position.longitude)

            builder.withType(locationType)
                    .withPosition(latLng)
                    .withFloor(Floor.getFloorFromMapId(position.floor))
                    .lost(isLost)
                    .build()
        } else {
            // With a null position, the location has no coordinates or floor, uses
            // lostLocationType and is marked lost.
            builder.withType(lostLocationType)
                    .lost()
                    .build()
        }
    }
}

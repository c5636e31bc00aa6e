package se.dranorio.superuser.domain.wristbands

import java.io.Serializable

data class Wristband(val id: String, val name: String, val age: Int, val beaconId: String? = null) : Serializable {
    /**
     * Computed once at construction: a wristband counts as assigned exactly when it has a beacon
     * id.
     */
    val assigned: Boolean = beaconId != null
}

/*
 * Holds one virtual key/value pair from the server, with capitalised JSON keys. The companion
 * supplies key names for a person and builds per-child key paths.
 */
package se.dranorio.superuser.backend

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys stay capitalised: "Key" and "Value".
 */
data class VirtualParam(@SerializedName("Key") val key: String, @SerializedName("Value") val value: String) {
    companion object {
        val name = "name"
        val age = "age"
        val childId = "childId"

        /**
         * For id "3" this gives "children/3/name".
         */
        fun childrenName(id: String) = "children/$id/name"

        fun childrenAge(id: String) = "children/$id/age"
    }
}

/*
 * Holds a beacon's state string, filled by Gson from the JSON field "State".
 */
package se.dranorio.superuser.backend

data class Beacon(val State: String)

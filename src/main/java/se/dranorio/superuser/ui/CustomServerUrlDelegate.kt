/*
 * Property delegate that stores a server URL string under a fixed SharedPreferences key. It
 * returns the demo ServerProfile URL when nothing is stored, and writes go through apply, so they
 * persist asynchronously.
 */
package se.dranorio.superuser.ui

import android.content.SharedPreferences

import kotlin.reflect.KProperty

import se.dranorio.superuser.backend.ServerProfile

class CustomServerUrlDelegate(private val sharedPreferences: SharedPreferences) {

    companion object {
        private val CUSTOM_SERVER_URL = "CUSTOM_SERVER_URL"
        val DEFAULT_CUSTOM_SERVER_URL = ServerProfile.DEMO.serverUrl
    }

    operator fun getValue(ref: Any?, property: KProperty<*>) =
            sharedPreferences.getString(CUSTOM_SERVER_URL, DEFAULT_CUSTOM_SERVER_URL)

    operator fun setValue(ref: Any?, property: KProperty<*>, value: String) =
            sharedPreferences.edit().putString(CUSTOM_SERVER_URL, value).apply()

}

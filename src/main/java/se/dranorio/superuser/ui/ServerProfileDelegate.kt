/*
 * Property delegate that stores a ServerProfile in shared preferences under its enum name. When
 * nothing is stored, it reads back the EXPLORIA profile.
 */
package se.dranorio.superuser.ui

import android.content.SharedPreferences
import kotlin.reflect.KProperty

import se.dranorio.superuser.backend.ServerProfile

class ServerProfileDelegate(private val sharedPreferences: SharedPreferences) {
    companion object {
        val DEAFULT_SERVER_NAME = ServerProfile.EXPLORIA.name
        private val KEY_SERVER_PROFILE = "KEY_SERVER_PROFILE"
    }

    private fun getValue() : ServerProfile {
        val string = sharedPreferences.getString(KEY_SERVER_PROFILE, DEAFULT_SERVER_NAME)
        // valueOf throws if the stored name matches no ServerProfile constant.
        return ServerProfile.valueOf(string!!)
    }

    fun getServerProfile() = getValue()

    operator fun getValue(ref: Any?, property: KProperty<*>): ServerProfile {
        return getValue()
    }

    fun isCustomServerChosen() = getValue() == ServerProfile.CUSTOM

    operator fun setValue(ref: Any?, property: KProperty<*>, value: ServerProfile) {
        // apply saves to disk in the background, but later reads see the new value at once.
        sharedPreferences.edit().putString(KEY_SERVER_PROFILE, value.name).apply()
    }
}

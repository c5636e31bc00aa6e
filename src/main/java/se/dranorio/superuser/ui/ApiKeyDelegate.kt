/*
 * Property delegate that reads and writes one string under a fixed SharedPreferences key,
 * returning DEAFULT_VALUE when nothing is stored; writes go through apply, so they are persisted
 * asynchronously.
 */
package se.dranorio.superuser.ui

import android.content.SharedPreferences

import kotlin.reflect.KProperty

class ApiKeyDelegate(private val sharedPreferences: SharedPreferences) {

    companion object {
        private val API_KEY = "API_KEY_KEY"
        val DEAFULT_VALUE = ""
    }

    operator fun getValue(ref: Any?, property: KProperty<*>): String {
        return sharedPreferences.getString(API_KEY, DEAFULT_VALUE)
    }

    operator fun setValue(ref: Any?, property: KProperty<*>, value: String) =
            sharedPreferences.edit().putString(API_KEY, value).apply()

}

/*
 * Keeps one string token in SharedPreferences and exposes it as a Kotlin delegated property, so
 * reading or assigning the property reads or writes the stored value.
 */
package se.dranorio.superuser.ui

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class TokenDelegate(private val sharedPreferences: SharedPreferences) {

    operator fun getValue(ref: Any?, property: KProperty<*>): String {
        // Yields the empty default when no token has been saved yet.
        return sharedPreferences.getString(TOKEN_KEY, DEAFULT_VALUE)
    }

    operator fun setValue(ref: Any?, property: KProperty<*>, value: String) {
        // apply() commits to disk asynchronously, but later reads through this delegate already
        // see the new value.
        sharedPreferences.edit().putString(TOKEN_KEY, value).apply()
    }

    companion object {
        val DEAFULT_VALUE = ""
        private val TOKEN_KEY = "TOKEN_KEY"
    }
}

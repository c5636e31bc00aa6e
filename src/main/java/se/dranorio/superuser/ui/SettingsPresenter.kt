/*
 * Wraps three persisted settings: the API key, server profile and custom server URL. Each is a
 * property delegated to a delegate built on the given shared preferences, with read and write
 * methods exposed for each.
 */
package se.dranorio.superuser.ui

import android.content.SharedPreferences

import se.dranorio.superuser.backend.ServerProfile

/**
 * Encapsulation of settings that are persisted.
 */
class SettingsPresenter(sharedPreferences: SharedPreferences) {

    private var apiKey: String by ApiKeyDelegate(sharedPreferences)

    private var serverProfile: ServerProfile by ServerProfileDelegate(sharedPreferences)

    private var customServerUrl: String by CustomServerUrlDelegate(sharedPreferences)

    /**
     * Reads the apiKey.
     */
    fun readApiKey(): String = apiKey

    fun readCustomServerUrl(): String = customServerUrl

    fun readServerProfile(): ServerProfile = serverProfile

    fun writeApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    fun writeCustomServerUrl(customServerUrl: String) {
        // The CUSTOM profile's URL is updated in memory as well, so a later serverUrl lookup on
        // CUSTOM sees the new value.
        ServerProfile.CUSTOM.serverUrl = customServerUrl
        this.customServerUrl = customServerUrl
    }

    fun writeServerProfile(serverProfile: ServerProfile) {
        this.serverProfile = serverProfile
    }

}

/*
 * Presenter that reads an NFC tag's wristband beacon ID and passes it to the attached
 * ScanWristbandUi, and keeps the server profile, API key and token in shared preferences through
 * property delegates.
 */
package se.dranorio.superuser.ui

import android.content.SharedPreferences
import android.nfc.Tag
import android.text.TextUtils

import se.dranorio.superuser.nfc.WristbandNfcTagImpl
import se.dranorio.superuser.ui.base.BasePresenter

class MainPresenter(
        private val sharedPreferences: SharedPreferences
) : BasePresenter<ScanWristbandUi>() {

    companion object {
        private val LOG_TAG = MainActivity::class.java.simpleName
    }

    private var serverProfile by ServerProfileDelegate(sharedPreferences)
    private var apiKey by ApiKeyDelegate(sharedPreferences)

    var token by TokenDelegate(sharedPreferences)

    fun getServerUrl(): String = serverProfile.serverUrl

    override fun destroy() {}

    fun handleNfcTag(tag: Tag) {
        val wristbandNfcTag = WristbandNfcTagImpl.create(tag)

        // Nothing is shown if create returns null, the tag has no beacon ID, or no UI is attached.
        wristbandNfcTag?.beaconId()?.let {
            ui?.showScanWristbandSuccess(it)
        }
    }

    fun writeApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    /**
     * False for both a null and an empty key.
     */
    fun isApiKeyPresent() = !TextUtils.isEmpty(apiKey)
}

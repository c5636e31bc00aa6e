/*
 * Turns a scanned NFC tag into a wristband beacon id for the UI; it holds no state, so destroy has
 * nothing to release.
 */
package se.dranorio.superuser.ui.scan

import android.nfc.Tag

import se.dranorio.superuser.nfc.WristbandNfcTagImpl
import se.dranorio.superuser.ui.base.BasePresenter

class ScanWristbandPresenter : BasePresenter<ScanWristbandUi>() {

    override fun destroy() {
        // Do nothing
    }

    fun handleNfcTag(tag: Tag) {
        // A null result means the tag was not recognized; it is dropped and scanning goes on.
        val wristbandTag = WristbandNfcTagImpl.create(tag)
        if (wristbandTag != null) {
            // Tag was recognized as a wristband
            ui?.showScanWristbandSuccess(wristbandTag.beaconId())
        }
    }

    companion object
}

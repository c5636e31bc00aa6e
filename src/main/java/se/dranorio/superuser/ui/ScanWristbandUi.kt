/*
 * Callback the presenter uses to report a scanned wristband's ID.
 */
package se.dranorio.superuser.ui

interface ScanWristbandUi {
    fun showScanWristbandSuccess(wristbandBeaconId: String)
}

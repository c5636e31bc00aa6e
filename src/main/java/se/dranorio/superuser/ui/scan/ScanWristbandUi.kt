/*
 * Single callback the scan presenter uses to report a recognized wristband's beacon id.
 */
package se.dranorio.superuser.ui.scan

interface ScanWristbandUi {
    fun showScanWristbandSuccess(wristbandBeaconId: String)
}

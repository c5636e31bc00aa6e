/*
 * The outcomes of assigning a wristband: the NFC tag was updated, or the wristband was assigned.
 */
package se.dranorio.superuser.domain.wristbands

sealed class AssignWristbandStatus {

    object NfcTagUpdated : AssignWristbandStatus()

    data class Assigned(val wristband: Wristband) : AssignWristbandStatus()
}

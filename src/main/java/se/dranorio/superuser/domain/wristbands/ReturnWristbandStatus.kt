/*
 * The outcomes of returning a wristband: the tag was updated, the wristband was returned, or the
 * tag holds a valid token.
 */
package se.dranorio.superuser.domain.wristbands

sealed class ReturnWristbandStatus {

    object NfcTagUpdated : ReturnWristbandStatus()

    object Returned : ReturnWristbandStatus()

    object HasValidToken : ReturnWristbandStatus()
}

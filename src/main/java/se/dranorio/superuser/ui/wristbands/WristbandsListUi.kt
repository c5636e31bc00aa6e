/*
 * Screen callbacks that the wristbands presenter drives: loading and rendering of the list, then
 * the step, success and error screens of the assign and return NFC flows.
 */
package se.dranorio.superuser.ui.wristbands

import se.dranorio.superuser.domain.wristbands.Wristband

interface WristbandsListUi {

    fun showProgress()

    fun updateWristbandsList(wristbands: List<Wristband>)
    fun showWristbandsListError(message: String?)

    fun showAssignConnectedToWristband(wristband: Wristband)
    fun showAssignAssigningToWristband(wristband: Wristband)
    fun showAssignWristbandSuccess(wristband: Wristband)
    fun showAssignWristbandError(wristband: Wristband, message: String?)

    fun showReturnConnectedToWristband()
    fun showReturnReturningWristband()
    fun showReturnWristbandSuccess(wristband: Wristband)
    fun showReturnWristbandError(message: String?)

    /**
     * Called when a scanned tag's beacon matches no wristband in the cached list.
     */
    fun showReturnWristbandDoesntBelongToUser()

    fun showUnhandledNfcTag()
}

/*
 * Callbacks MapPresenter uses to show positions, progress, notification outcome, a missing beacon
 * and an expired token.
 */
package se.dranorio.superuser.ui.map

import se.dranorio.superuser.services.position.ObjectData

interface MapUi {
    fun showPositions(objectDatas: List<ObjectData>)
    fun showPositionsError(message: String?)
    fun showProgress()
    fun beaconNotExist()
    fun showParentNotificationSuccess()
    fun showParentNotificationFailure(message: String?)
    fun onTokenExpire()
}

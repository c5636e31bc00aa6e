/*
 * Callbacks through which AddWristbandPresenter drives the add-wristband screen.
 */
package se.dranorio.superuser.ui.wristbands

interface AddWristbandUi {

    fun showProgress()

    fun showAddWristbandSuccess(name: String)

    fun showAddWristbandError(message: String?)
}

/*
 * These are the callbacks the presenter uses to show progress and the results of edits and
 * deletes.
 */
package se.dranorio.superuser.ui.wristbands

interface EditWristbandUi {

    fun showEditWristbandSuccess()

    fun showEditWristbandError(message: String?)

    fun showDeleteWristbandSuccess()

    fun showDeleteWristbandError(message: String?)

    fun showProgress()
}

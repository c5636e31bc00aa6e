/*
 * A dialog that walks through the steps of assigning a wristband by switching between child views
 * of a ViewAnimator as the host reports progress. The AlertDialog is built once, lazily, and
 * returned from onCreateDialog, so the show methods always work on that same instance. Neither
 * outside touches nor back presses close it. The neutral cancel button calls the registered
 * listener, and that button is hidden once assignment begins.
 */
package se.dranorio.superuser.ui.wristbands

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ViewAnimator

import se.dranorio.superuser.R
import se.dranorio.superuser.ui.widget.setDisplayedChildId

class AssignWristbandDialogFragment : DialogFragment() {

    private var listener:(() -> Unit)? = null
    /**
     * Looked up through the fragment's dialog, so it must not be used before the dialog has been
     * created.
     */
    private val viewAnimator by lazy {
        dialog.findViewById(R.id.viewAnimator) as ViewAnimator
    }

    val alertDialog by lazy {
        val view = LayoutInflater.from(activity).inflate(
                R.layout.assign_wristband,
                null)
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.assign_wristband_dialog_title)
                .setView(view)
                .setNeutralButton(R.string.cancel) { _, _ ->
                    listener?.invoke()
                }
                .create()

        dialog.setCanceledOnTouchOutside(false)
        dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            alertDialog

    fun setOnCancelClickedListener(listener:() -> Unit) {
        this.listener = listener
    }

    fun showAssigningWristband() {
        viewAnimator.setDisplayedChildId(R.id.assigningWristbandStep)
        alertDialog.getButton(Dialog.BUTTON_NEUTRAL).visibility = View.GONE
    }

    fun showWristbandConnected() {
        viewAnimator.setDisplayedChildId(R.id.writingWristbandStep)
    }
}

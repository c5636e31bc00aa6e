/*
 * Confirmation dialog for deleting a wristband. It stays open after Delete is pressed and shows a
 * progress view while the host performs the deletion through the confirm listener. The AlertDialog
 * is built once, lazily, and returned from onCreateDialog, and neither outside touches nor back
 * presses dismiss it. Cancel dismisses the fragment. Delete hides both buttons, shows the progress
 * view and then calls the listener, so closing the dialog afterwards is left to the host.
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

class DeleteWristbandDialogFragment : DialogFragment() {

    private var confirmListener:(() -> Unit)? = null
    private val viewAnimator by lazy {
        dialog.findViewById(R.id.viewAnimator) as ViewAnimator
    }

    val alertDialog by lazy {
        val view = LayoutInflater.from(activity).inflate(
                R.layout.remove_wristband,
                null)
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.delete_wristband_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, null)
                .create()

        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener {
            dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener {
                dismiss()
            }
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener {
                // The progress view is shown before the listener runs, so the buttons are already
                // hidden if the host reacts at once.
                showProgress()
                confirmListener?.invoke()
            }
        }
        dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            alertDialog

    fun setOnConfirmClickedListener(listener:() -> Unit) {
        confirmListener = listener
    }

    fun showProgress() {
        // Hiding both buttons stops a second confirm, and it also stops a cancel while the
        // deletion is in progress.
        viewAnimator.setDisplayedChildId(R.id.progressStep)
        val negativeButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE)
        val positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE)
        negativeButton.visibility = View.GONE
        positiveButton.visibility = View.GONE
    }

}

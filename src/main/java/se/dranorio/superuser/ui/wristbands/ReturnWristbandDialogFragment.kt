/*
 * Shows a dialog that cannot be dismissed by back press or an outside touch, and walks through
 * returning a wristband by switching steps in a ViewAnimator. The host sets a cancel callback,
 * then calls showWristbandConnected and showReturningWristband as the process advances. The
 * AlertDialog is built once, on first access, and handed to the framework by onCreateDialog.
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

class ReturnWristbandDialogFragment : DialogFragment() {

    val alertDialog: AlertDialog by lazy {
        val view = LayoutInflater.from(activity).inflate(R.layout.return_wristband, null)
        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.return_wristband_dialog_title)
                .setView(view)
                .setNeutralButton(R.string.cancel) { _, _ ->
                    listener?.invoke()
                }.create()
        // Together with isCancelable = false in onCreate, this leaves the neutral button as the
        // only way out.
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }

    /**
     * This reads the fragment's dialog, so it must first be used after onCreateDialog has run.
     */
    private val viewAnimator: ViewAnimator by lazy {
        dialog.findViewById(R.id.viewAnimator) as ViewAnimator
    }
    private var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = alertDialog

    fun setOnCancelClickedListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * Once returning starts, the cancel button is hidden so the user cannot stop it midway;
     * getButton needs the dialog to have been shown.
     */
    fun showReturningWristband() {
        viewAnimator.setDisplayedChildId(R.id.returningWristbandStep)
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).visibility = View.GONE
    }

    fun showWristbandConnected() {
        viewAnimator.setDisplayedChildId(R.id.writingWristbandStep)
    }
}

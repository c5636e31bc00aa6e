/*
 * Lets the user change a wristband's name and age or delete it, while EditWristbandPresenter does
 * the network work and reports back through the EditWristbandUi callbacks this activity
 * implements. The wristband comes from an intent extra, and the form is filled from it only on a
 * fresh start. Save runs a required check on the name before showing progress and calling the
 * presenter. Delete is offered only for unassigned wristbands and goes through a confirmation
 * dialog, which is found again by tag after recreation so its confirm listener can be set again.
 * Each successful path sets RESULT_OK and finishes; errors show a long toast.
 */
package se.dranorio.superuser.ui.wristbands

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_add_wristband.*

import org.jetbrains.anko.toast

import se.dranorio.superuser.R
import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.domain.wristbands.Wristband
import se.dranorio.superuser.ui.ServerProfileDelegate
import se.dranorio.superuser.ui.base.BasePresenterActivity
import se.dranorio.superuser.ui.widget.validation.RequiredValidator

/**
 * The EditWristbandActivity allows a user to edit or delete a Wristband
 */
class EditWristbandActivity : BasePresenterActivity<EditWristbandPresenter, EditWristbandUi>(), EditWristbandUi {

    companion object {
        val EXTRA_TOKEN = "EXTRA_TOKEN"
        /**
         * The Wristband extra is read in onCreate, and the cast fails if it is missing.
         */
        val EXTRA_WRISTBAND = "EXTRA_WRISTBAND"

        /**
         * The delete dialog is shown with this tag, and initView uses it to find the dialog again
         * after the activity is recreated.
         */
        val DELETE_TAG = "DELETE_WRISTBAND_DIALOG"
    }

    /**
     * This stays null until a delete dialog is shown or found by tag; the delete callbacks dismiss
     * the dialog through it.
     */
    private var deleteDialog: DeleteWristbandDialogFragment? = null

    /**
     * The validator is lazy so nameInput is looked up only after setContentView has inflated the
     * layout.
     */
    private val validator: RequiredValidator by lazy {
        RequiredValidator(this, nameInput)
    }

    private lateinit var wristband: Wristband

    override fun createPresenter(): EditWristbandPresenter {
        // The cast fails if the token extra is missing.
        val token = intent.getSerializableExtra(EXTRA_TOKEN) as AuthToken
        val serverProfile by ServerProfileDelegate(
                PreferenceManager.getDefaultSharedPreferences(this))
        return EditWristbandPresenter(token, serverProfile.serverUrl, wristband)
    }

    override fun showEditWristbandSuccess() {
        toast(R.string.activity_edit_wristband_updated_msg)

        setResult(RESULT_OK)
        finish()
    }

    override fun showEditWristbandError(message: String?) {
        // A null message becomes an empty string so the format argument is always filled.
        val errMsg = getString(
                R.string.activity_edit_wristband_failed_to_update_msg, message ?: "")
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show()

        // The form comes back so the user can correct the input and save again.
        showForm()
    }

    override fun showDeleteWristbandSuccess() {
        deleteDialog?.dismiss()

        toast(R.string.activity_edit_wristband_deleted_msg)

        setResult(RESULT_OK)
        finish()
    }

    override fun showDeleteWristbandError(message: String?) {
        // The form is not restored here because delete progress ran inside the dialog, not in
        // place of the form.
        deleteDialog?.dismiss()

        val errMsg = getString(R.string.activity_edit_wristband_failed_to_delete_msg,
                message ?: "")
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show()
    }

    /**
     * A kept dialog reference that has been dismissed is no longer added, so the form spinner is
     * used instead.
     */
    override fun showProgress() {
        // While a delete dialog is shown, progress shows inside it. The form is swapped for the
        // spinner only when no dialog is shown.
        deleteDialog?.takeIf { it.isAdded }?.showProgress() ?: run {
            form.visibility = View.GONE
            progress.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_wristband)

        // The wristband is read before initToolbar and initView, which both use it.
        wristband = intent.getSerializableExtra(EXTRA_WRISTBAND) as Wristband

        initToolbar()
        initView()

        // After recreation the views keep their own state, so edits made before a rotation are not
        // overwritten.
        if (savedInstanceState == null) {
            nameInput.setText(wristband.name)
            // Age is used directly as the spinner position, the same index that save passes back.
            ageSpinner.setSelection(wristband.age)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Only allow it to be deleted if it's not assigned
        return if (!wristband.assigned) {
            menuInflater.inflate(R.menu.menu_activity_edit_wristband, menu)
            true
        } else {
            // Returning false keeps the menu hidden, so assigned wristbands have no delete action.
            false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.action_delete -> {
                deleteDialog = DeleteWristbandDialogFragment().also { dialog ->
                    dialog.show(fragmentManager, DELETE_TAG)
                }

                // initView sets this listener again on a dialog found by tag after recreation.
                deleteDialog?.setOnConfirmClickedListener {
                    presenter.deleteWristband()
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The navigation arrow acts as back, leaving without setting a result.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The title shows the name the activity was opened with, not later edits.
        title = wristband.name
    }

    private fun initView() {
        // Get any existing delete dialog
        deleteDialog =
                fragmentManager.findFragmentByTag(DELETE_TAG) as DeleteWristbandDialogFragment?
        deleteDialog?.setOnConfirmClickedListener {
            presenter.deleteWristband()
        }

        cancelButton.setOnClickListener { onBackPressed() }

        saveButton.setOnClickListener {
            // Errors from an earlier attempt are cleared before validating again.
            validator.clearErrors()

            if (validator.validate()) {
                showProgress()

                presenter.editWristband(
                        nameInput.text.toString(),
                        ageSpinner.selectedItemPosition)
            }
        }
    }


    /**
     * This undoes the form branch of showProgress.
     */
    private fun showForm() {
        form.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }

    override fun ui(): EditWristbandUi = this
}

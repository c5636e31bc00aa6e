/*
 * Screen for adding an inactive wristband. It collects a required name and an age choice and
 * passes them to an AddWristbandPresenter, which answers through the AddWristbandUi methods
 * implemented here. The presenter is built from an AuthToken taken from the launching intent and a
 * server URL read from default shared preferences. Saving hides the form behind a progress bar. On
 * success the screen shows a toast, returns RESULT_OK and finishes; on failure it shows the error
 * in a toast and brings the form back.
 */
package se.dranorio.superuser.ui.wristbands

import android.app.Activity
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast

import org.jetbrains.anko.toast

import se.dranorio.superuser.R
import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.ui.ServerProfileDelegate
import se.dranorio.superuser.ui.base.BasePresenterActivity
import se.dranorio.superuser.ui.widget.validation.RequiredValidator

class AddWristbandActivity : BasePresenterActivity<AddWristbandPresenter, AddWristbandUi>(), AddWristbandUi {

    companion object {
        /**
         * Key for the serializable AuthToken the caller must supply, because createPresenter reads
         * it with a non-null cast.
         */
        val EXTRA_TOKEN = "EXTRA_TOKEN"
    }

    /**
     * Built lazily so the name field is looked up only on the first save click, after
     * setContentView has run.
     */
    private val validator by lazy {
        val nameInput = findViewById(R.id.nameInput) as EditText

        RequiredValidator(this, nameInput)
    }

    override fun createPresenter(): AddWristbandPresenter {
        val authToken = intent.getSerializableExtra(EXTRA_TOKEN) as AuthToken
        val serverProfile by ServerProfileDelegate(PreferenceManager.getDefaultSharedPreferences(this))
        return AddWristbandPresenter(authToken, serverProfile.serverUrl)
    }

    override fun ui(): AddWristbandUi = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_wristband)
        initToolbar()
        initView()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        (findViewById(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initView() {
        (findViewById(R.id.cancelButton) as Button).setOnClickListener {
            onBackPressed()
        }

        (findViewById(R.id.saveButton) as Button).setOnClickListener {
            // Earlier errors are cleared first so a corrected field stops showing its old message,
            // and nothing is sent unless validate returns true.
            validator.clearErrors()
            if(validator.validate()) {
                showProgress()
                presenter.apply {
                    // The age sent is the spinner's selected index rather than a label, so the
                    // third entry goes to the presenter as 2.
                    addInactiveWristband(
                            (findViewById(R.id.nameInput) as EditText).text.toString(),
                            (findViewById(R.id.ageSpinner) as AgeSpinner).selectedItemPosition)
                }
            }
        }

        (findViewById(R.id.nameInput) as EditText).setText("")
    }

    override fun showProgress() {
        (findViewById(R.id.form) as ScrollView).visibility = View.GONE
        (findViewById(R.id.progress) as ProgressBar).visibility = View.VISIBLE
    }

    private fun showForm() {
        (findViewById(R.id.form) as ScrollView).visibility = View.VISIBLE
        (findViewById(R.id.progress) as ProgressBar).visibility = View.GONE
    }

    override fun showAddWristbandSuccess(name: String) {
        toast(getString(R.string.activity_add_wristband_added_msg, name))
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * A null message becomes an empty string in the formatted text, and the form is restored so
     * the user can try again.
     */
    override fun showAddWristbandError(message: String?) {
        Toast.makeText(this,
                getString(R.string.activity_add_wristband_failed_to_add_msg, message ?: ""),
                Toast.LENGTH_LONG)
                .show()

        showForm()
    }
}

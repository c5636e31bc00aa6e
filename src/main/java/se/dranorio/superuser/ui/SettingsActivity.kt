/*
 * Lets the user enter an API key, log in against the server picked in the spinner, and leave only
 * once a key is persisted. A save click runs the validators, then either saves the settings or
 * starts a login. A 200 login response stores the authentication token, registers the device for
 * notifications when a messaging token exists, writes the API key and calls saveSettingsAndGoBAck.
 * The presenter holds the persisted key, server profile and custom URL, and isLoggedIn reads it to
 * gate back navigation, the up arrow and which views show. Ten taps on the advanced text add the
 * custom server option.
 */
package se.dranorio.superuser.ui

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.android.synthetic.main.activity_settings.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import se.dranorio.superuser.R
import se.dranorio.superuser.backend.ServerProfile
import se.dranorio.superuser.login.Login
import se.dranorio.superuser.login.LoginResponse
import se.dranorio.superuser.login.LoginServices
import se.dranorio.superuser.login.StaffUserPersistence
import se.dranorio.superuser.services.notification.MobileDevice
import se.dranorio.superuser.services.notification.NotificationServices
import se.dranorio.superuser.ui.widget.ServerSpinner
import se.dranorio.superuser.ui.widget.validation.RequiredValidator
import se.dranorio.superuser.ui.widget.validation.UrlValidator
import se.dranorio.superuser.ui.widget.validation.Validator
import se.dranorio.superuser.utils.NetworkUtils

class SettingsActivity : AppCompatActivity() {

    companion object {
        private val LOG_TAG = SettingsActivity::class.java.simpleName

        /**
         * Number of taps on the advanced setting text needed to unlock the custom server; the
         * counter is compared with >=, so the tenth tap unlocks.
         */
        private var UNLOCK_TRESHOLD = 10
    }

    private val unlockCounter = AtomicInteger(0)

    /**
     * Validators are lazy so they bind the synthetic views only on first use, after setContentView
     * has run in onCreate.
     */
    private val customUrlValidator: Validator by lazy { UrlValidator(this, custom_server_url) }

    private val apiKeyValidator: Validator by lazy { RequiredValidator(this, apiKey) }

    /**
     * The presenter reads and writes the default shared preferences of this activity's context;
     * isLoggedIn and the view setup both go through it.
     */
    private val presenter by lazy {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        SettingsPresenter(sharedPreferences)
    }

    /**
     * With an app name of X this gives "X v.1.2.0"; the version part is a fixed literal.
     */
    private val versionInfoStr by lazy {
        val appName = getString(R.string.app_name)
        "%s v.%s".format(appName, "1.2.0")
    }

    private fun initButtons() {
        button_save.setOnClickListener {
            apiKeyValidator.clearErrors()
            customUrlValidator.clearErrors()
            // The API key must pass first. The custom URL is checked next, and a failing URL
            // blocks only while the custom option is in the spinner, because the || lets a missing
            // custom option through.
            if (apiKeyValidator.validate()) {
                if (customUrlValidator.validate() || !server_spinner.containsCustomServer()) {
                    // An already stored key skips the network and just saves; otherwise login
                    // writes the key only after the server accepts it.
                    if (isLoggedIn()) {
                        saveSettingsAndGoBAck()
                    } else {
                        login()
                    }
                }
            }
        }

        button_cancel.setOnClickListener {
            onBackPressed()
        }

        updateViewsVisibility()
    }

    private fun initSpinner() {
        server_spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // The cast assumes this listener is only attached to a ServerSpinner; the URL
                // field is toggled only once the custom option exists.
                val spinner = parent as ServerSpinner
                if (spinner.containsCustomServer()) {
                    if (spinner.getSelectedServerProfile() == ServerProfile.CUSTOM) {
                        setCustomUrlFieldVisibility(View.VISIBLE)
                    } else {
                        setCustomUrlFieldVisibility(View.GONE)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        // Tapping the text enough times unlocks the custom server option
        advanced_setting_text.setOnClickListener {
            // incrementAndGet counts this tap before comparing, so taps one to nine do nothing and
            // the tenth unlocks. After the reset to zero, ten more taps are needed, though a later
            // unlock does nothing while the option is present.
            val unlock = unlockCounter.incrementAndGet() >= UNLOCK_TRESHOLD
            Log.d(LOG_TAG, "Unlock counter: $unlockCounter")
            if (unlock) {
                showCustomServerOptionIfNotVisible()
                unlockCounter.set(0)
            }
        }
    }

    private fun initToolbar() {
        if (isDebugBuild) {
            toolbar.setTitle(R.string.title_activity_settings)
        } else {
            toolbar.setTitle(R.string.action_login)
        }
        setSupportActionBar(toolbar)
        // The up arrow appears only for a logged-in user, matching onBackPressed, which ignores
        // back until a key is stored.
        if (isLoggedIn()) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private val isDebugBuild: Boolean
        get() = false

    private fun isLoggedIn(): Boolean {
        return presenter.readApiKey().isNotEmpty()
    }

    private fun login() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.network_issue_error), Toast.LENGTH_LONG).show()
        } else {
            showProgress(true)
            // The server comes from the spinner's current selection, and the same URL is reused
            // for device registration.
            val baseUrl = server_spinner.getSelectedServerProfile().serverUrl
            val loginServices = LoginServices(baseUrl)
            loginServices.login(Login(apiKey.text.toString()), object : Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    showProgress(false)
                    Toast.makeText(this@SettingsActivity, getString(R.string.network_issue_error), Toast.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // Only status 200 counts as success; any other status shows the failed-login
                    // dialog, and the progress bar is hidden in both cases.
                    if (response.code() == 200) {
                        val persistence = StaffUserPersistence(this@SettingsActivity)
                        // A missing body passes a null token here; registerMobileDevice then finds
                        // it empty and skips registration.
                        persistence.saveAuthenticationToken(response.body()?.authenticateToken)
                        registerMobileDevice(baseUrl)
                    } else {
                        showLoginFailedDialog()
                    }
                    showProgress(false)
                }

            })
        }
    }

    private fun registerMobileDevice(serverUrl: String) {
        val authenticationToken = StaffUserPersistence(this).getAuthenticationToken()
        val token = FirebaseInstanceId.getInstance().token

        // Registration runs only when both an authentication token and a messaging token exist.
        // Every branch still writes the API key before saveSettingsAndGoBAck, because
        // onBackPressed leaves only when isLoggedIn finds a stored key.
        if (!TextUtils.isEmpty(authenticationToken) && token != null) {
            val notificationServices = NotificationServices(serverUrl, authenticationToken)
            notificationServices.registerMobileDevice(MobileDevice(token), object : Callback<ResponseBody> {
                // Registration lost on the network does not stop the login either.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    presenter.writeApiKey(apiKey.text.toString())
                    saveSettingsAndGoBAck()
                }

                // The response status is not checked, so any reply lets the login finish.
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    presenter.writeApiKey(apiKey.text.toString())
                    saveSettingsAndGoBAck()
                }

            })
        } else {
            presenter.writeApiKey(apiKey.text.toString())
            saveSettingsAndGoBAck()
        }
    }

    private fun saveSettingsAndGoBAck() {
        // With isDebugBuild false, only the back navigation runs; the spinner profile and custom
        // URL are written only in a debug build.
        if (isDebugBuild) {
            presenter.writeServerProfile(server_spinner.getSelectedServerProfile())
            presenter.writeCustomServerUrl(custom_server_url.text.toString())
        }
        onBackPressed()
    }

    private fun setCustomUrlFieldVisibility(visibility: Int) {
        (custom_server_url.parent as View).visibility = visibility
        custom_server_url.visibility = visibility
    }

    private fun showCustomServerOptionIfNotVisible() {
        if (!server_spinner.containsCustomServer()) {
            server_spinner.addCustomServer()
            setCustomUrlFieldVisibility(View.VISIBLE)
            Toast.makeText(this, R.string.message_custom_server_unlocked, Toast.LENGTH_LONG).show()
        }
    }

    private fun showLoginFailedDialog() {
        MaterialInfoDialog.Builder(this)
                .setTitle(getString(R.string.dialog_login_failed_title))
                .setMessage(getString(R.string.dialog_login_failed_message))
                .show()
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            progressLogin.visibility = View.VISIBLE
        } else {
            progressLogin.visibility = View.GONE
        }
    }

    private fun updateViewsVisibility() {
        // Refills the key field from storage so the field matches what isLoggedIn sees.
        apiKey.setText(Editable.Factory.getInstance().newEditable(presenter.readApiKey()))

        // When logged in, key entry is hidden, and outside a debug build both buttons are hidden
        // too. When logged out, only the login button and key entry show.
        if (isLoggedIn()) {
            setting_text.visibility = View.GONE
            apiKey.visibility = View.GONE
            if (isDebugBuild) {
                button_cancel.visibility = View.VISIBLE
                button_save.visibility = View.VISIBLE
                button_save.text = getString(R.string.button_save)
            } else {
                button_cancel.visibility = View.GONE
                button_save.visibility = View.GONE
            }
        } else {
            setting_text.visibility = View.VISIBLE
            apiKey.visibility = View.VISIBLE
            button_cancel.visibility = View.GONE
            button_save.visibility = View.VISIBLE
            button_save.text = getString(R.string.action_login)
        }

    }

    override fun onBackPressed() {
        // Back and the toolbar navigation do nothing until a key is stored, which keeps the user
        // here until login succeeds.
        if (isLoggedIn()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init calls, which reach the synthetic views and the
        // lazy validators.
        setContentView(R.layout.activity_settings)
        initToolbar()
        initButtons()
        initSpinner()
        apiKey.setText(Editable.Factory.getInstance().newEditable(presenter.readApiKey()))
        custom_server_url.setText(Editable.Factory.getInstance().newEditable(presenter.readCustomServerUrl()))
        server_spinner.setSelectedServerProfile(presenter.readServerProfile())
        versionInfo.setText(versionInfoStr)
        if (isDebugBuild) {
            changeServerLayout.visibility = View.VISIBLE
        } else {
            changeServerLayout.visibility = View.GONE
            // Outside a debug build, the stored profile is set to a fixed one on every creation,
            // after the spinner was set from the earlier stored value.
            presenter.writeServerProfile(ServerProfile.EXPLORIA)
        }
    }

}

/*
 * Main scanning screen that claims NFC foreground dispatch while resumed, so scanned tags arrive
 * in onNewIntent and are passed to the presenter. A successful wristband scan beeps and, when a
 * network is available, opens MapActivity for a result. A token-expiry result from MapActivity
 * raises a non-cancelable dialog whose OK button logs out. Logout deletes this device's Firebase
 * registration on the server when both tokens exist, then clears the API key and opens settings;
 * settings also open on any resume without an API key.
 */
package se.dranorio.superuser.ui

import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

import se.dranorio.superuser.R
import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.fcm.StaffFirebaseIdService
import se.dranorio.superuser.login.StaffUserPersistence
import se.dranorio.superuser.services.notification.NotificationServices
import se.dranorio.superuser.ui.base.BasePresenterActivity
import se.dranorio.superuser.ui.map.MapActivity
import se.dranorio.superuser.ui.wristbands.WristbandsListActivity
import se.dranorio.superuser.utils.BeepManager
import se.dranorio.superuser.utils.DialogUtils
import se.dranorio.superuser.utils.NetworkUtils

class MainActivity : BasePresenterActivity<MainPresenter, ScanWristbandUi>(), ScanWristbandUi {
    companion object {
        /**
         * Request code for MapActivity; onActivityResult acts only when it arrives together with
         * RESPONSE_TOKEN_EXPIRE.
         */
        val REQUEST_LOCATE_PARENT = 101
        val RESPONSE_TOKEN_EXPIRE = 111
        val MENU_ITEM_SETTINGS = 11
        val MENU_ITEM_LOGOUT = 12
        val MENU_ITEM_WRISTBANDS = 13
        /**
         * Bundle flag saved while the token-expired dialog is showing, so onCreate can show it
         * again after recreation.
         */
        val KEY_ALERT_DIALOG = "alert_dialog"
    }

    private val beepManager: BeepManager by lazy { BeepManager(this) }
    /**
     * Set by showTokenExpiredDialog and checked in onSaveInstanceState.
     */
    private var tokenExpiredDialog: AlertDialog? = null

    override fun createPresenter(): MainPresenter =
            MainPresenter(PreferenceManager.getDefaultSharedPreferences(this))

    /**
     * Any other request or result code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOCATE_PARENT && resultCode == RESPONSE_TOKEN_EXPIRE)
            showTokenExpiredDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)

        startService(Intent(this, StaffFirebaseIdService::class.java))

        // Restores the token-expired dialog that was visible before the activity was recreated.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_ALERT_DIALOG, false)) {
            showTokenExpiredDialog()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isDebugBuild()) {
            menu.add(Menu.NONE, MENU_ITEM_SETTINGS, Menu.NONE,
                    getString(R.string.title_activity_settings))
        }
        menu.add(Menu.NONE, MENU_ITEM_WRISTBANDS, Menu.NONE,
                getString(R.string.action_wristbands))
        menu.add(Menu.NONE, MENU_ITEM_LOGOUT, Menu.NONE,
                getString(R.string.action_logout))
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Any exception from reading the tag or from handleNfcTag is caught and dropped, so the
        // screen stays as it was.
        try {
            // EXTRA_TAG is set on intents delivered by the foreground dispatch from onResume;
            // other intents skip the presenter.
            val tag = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)

            if (tag != null) {
                presenter.handleNfcTag(tag)
            }
        } catch(e: Throwable) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == MENU_ITEM_SETTINGS) {
            openSettingScreen()
            true
        } else if (id == MENU_ITEM_WRISTBANDS) {
            // The stored authentication token is wrapped by AuthToken.from and passed as
            // EXTRA_TOKEN.
            startActivity(Intent(this, WristbandsListActivity::class.java).putExtra(WristbandsListActivity.EXTRA_TOKEN,
                    AuthToken.from(StaffUserPersistence(this).authenticationToken)))
            true
        } else if (id == MENU_ITEM_LOGOUT) {
            unRegisterMobileDeviceAndLogout()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // We disable the nfc-foreground dispatch when the UI pauses
        val nfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager
        val nfcAdapter = nfcManager.defaultAdapter
        // defaultAdapter is null on devices without NFC, so there is nothing to disable.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // We enable the nfc-foreground dispatch when the UI resumes
        if (!presenter.isApiKeyPresent()) {
            openSettingScreen()
        }

        val nfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager
        val nfcAdapter = nfcManager.defaultAdapter

        if (nfcAdapter != null) {
            if (nfcAdapter.isEnabled()) {
                // Single-top intent back to this class, so a tag reaches onNewIntent of the
                // running instance instead of starting a new one; null filters and tech lists
                // dispatch every tag here.
                val intent = PendingIntent.getActivity(this, 0,
                        Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
                nfcAdapter.enableForegroundDispatch(this, intent, null, null)
            } else {
                // NFC hardware exists but is switched off, so the prompt appears on each resume
                // until it is enabled.
                DialogUtils.showNfcEnableMessage(this)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Only a dialog that is still showing is recorded; a dismissed one is not brought back by
        // onCreate.
        if (tokenExpiredDialog != null && tokenExpiredDialog?.isShowing!!) {
            outState!!.putBoolean(KEY_ALERT_DIALOG, true)
        }
    }

    private fun showTokenExpiredDialog() {
        val builder = AlertDialog.Builder(this)
        // Not cancelable, so the only way to close it is OK, which runs the logout.
        builder.setCancelable(false)
        builder.setTitle(R.string.logged_out)
        builder.setMessage(R.string.token_expired_msg)
        builder.setPositiveButton(R.string.button_ok,
                DialogInterface.OnClickListener { _, _ -> unRegisterMobileDeviceAndLogout() })
        tokenExpiredDialog = builder.show()
    }

    private fun unRegisterMobileDeviceAndLogout() {
        // Without network nothing is cleared; the user only sees a toast.
        if (NetworkUtils.isNetworkAvailable(this)) {
            val authToken = StaffUserPersistence(this).authenticationToken
            val firebaseToken = FirebaseInstanceId.getInstance().token
            // With an empty auth token or no Firebase token there is nothing to delete on the
            // server, so the key is cleared locally at once.
            if (!TextUtils.isEmpty(authToken) && firebaseToken != null) {

                val service = NotificationServices(presenter.getServerUrl(),
                        authToken)
                // The server registration is deleted first. The key is cleared on any HTTP
                // response, even an error status. A failed call leaves the key in place and says so.
                service.deleteMobileDevice(firebaseToken, object : retrofit2.Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Toast.makeText(this@MainActivity, getString(R.string.network_issue_error), Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // Writing an empty string through the presenter clears the stored API key.
                        presenter.writeApiKey("")
                        openSettingScreen()
                    }
                })
            } else {
                presenter.writeApiKey("")
                openSettingScreen()
            }
        } else {
            Toast.makeText(this, getString(R.string.network_issue_error), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Always false, so the settings menu item is never added.
     */
    private fun isDebugBuild(): Boolean {
        return false
    }

    /**
     * Single-top stops a second SettingsActivity from starting when one is already on top, for
     * example when logout and a resume both open it.
     */
    fun openSettingScreen() {
        startActivity(Intent(this, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    override fun showScanWristbandSuccess(wristbandBeaconId: String) {
        // The beep plays even when the network check fails and the map does not open.
        beepManager.playBeepSound(R.raw.nfc_success)
        if (NetworkUtils.isNetworkAvailable(this)) {
            val intent = Intent(this, MapActivity::class.java)
            intent.putExtra(MapActivity.EXTRA_WRISTBAND_BEACON_ID, wristbandBeaconId)
            // Started for a result, so a token expiry reported by MapActivity comes back through
            // onActivityResult.
            startActivityForResult(intent, REQUEST_LOCATE_PARENT)
        } else {
            Toast.makeText(this, getString(R.string.network_issue_error), Toast.LENGTH_LONG).show()
        }
    }

    override fun ui(): ScanWristbandUi {
        return this
    }
}

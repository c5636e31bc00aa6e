/*
 * An Android screen that lists wristbands from a presenter and lets the user assign, return, add
 * or edit them, with NFC scans driving the assign and return flows. The activity is also the
 * WristbandsListUi it gives its presenter, so presenter results come back as show calls that
 * update views, toasts, beeps and two progress dialogs. While the activity is resumed, NFC
 * foreground dispatch sends scanned tags back into it through onNewIntent, and from there to the
 * presenter. Adding and editing run in separate activities, and a successful result reloads the
 * list.
 */
package se.dranorio.superuser.ui.wristbands

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_wristbands_list.*
import org.jetbrains.anko.toast
import se.dranorio.superuser.R
import se.dranorio.superuser.domain.AuthToken
import se.dranorio.superuser.domain.wristbands.Wristband
import se.dranorio.superuser.ui.ServerProfileDelegate
import se.dranorio.superuser.ui.base.BasePresenterActivity
import se.dranorio.superuser.utils.BeepManager

class WristbandsListActivity : BasePresenterActivity<WristbandsListPresenter, WristbandsListUi>(), WristbandsListUi {
    companion object {
        private val LOG_TAG: String = WristbandsListActivity::class.java.simpleName

        /**
         * Callers must put a Serializable AuthToken under this key, or the cast in authToken
         * throws on first access.
         */
        val EXTRA_TOKEN = "EXTRA_TOKEN"

        /**
         * Request codes for the add and edit screens; onActivityResult treats both the same way.
         */
        val REQUEST_ADD_WRISTBAND = 1
        val REQUEST_EDIT_WRISTBAND = 2

        /**
         * Fragment tags used to find the dialogs again after the activity is recreated.
         */
        private val RETURN_TAG = "RETURN_WRISTBANDS_DIALOG"
        private val ASSIGN_TAG = "ASSIGN_WRISTBANDS_DIALOG"
    }

    /**
     * Set when an assign or return flow starts and set back to null when it ends, so later
     * presenter callbacks that use ?. do nothing once the dialog is gone.
     */
    private var returnDialog: ReturnWristbandDialogFragment? = null
    private var assignDialog: AssignWristbandDialogFragment? = null

    private val wristbandsListAdapter: WristbandsListAdapter by lazy {
        WristbandsListAdapter(this)
    }

    /**
     * Read lazily from the launch intent, then passed to the presenter and forwarded to the add
     * and edit screens.
     */
    private val authToken: AuthToken by lazy {
        intent.getSerializableExtra(EXTRA_TOKEN) as AuthToken
    }

    private val beepManager: BeepManager by lazy {
        BeepManager(this)
    }

    override fun ui(): WristbandsListUi = this

    override fun createPresenter(): WristbandsListPresenter {
        // The server profile is read from the default shared preferences, and the presenter keeps
        // the URL it holds at creation time.
        val serverProfile by ServerProfileDelegate(PreferenceManager.getDefaultSharedPreferences(this))

        return WristbandsListPresenter(authToken, serverProfile.serverUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wristbands_list)

        initToolbar()
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Any result other than RESULT_OK, such as a cancel, leaves the list as it is, and
            // other request codes are ignored.
            REQUEST_ADD_WRISTBAND, REQUEST_EDIT_WRISTBAND -> if (resultCode == Activity.RESULT_OK) {
                showProgress()
                presenter.fetchWristbandsList()
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun initViews() {
        // Dialog fragments come back by tag after the activity is recreated, but their cancel
        // listeners do not, so both listeners are attached again here.
        assignDialog = fragmentManager.findFragmentByTag(ASSIGN_TAG)
                as AssignWristbandDialogFragment?
        returnDialog = fragmentManager.findFragmentByTag(RETURN_TAG)
                as ReturnWristbandDialogFragment?

        assignDialog?.setOnCancelClickedListener {
            presenter.cancelAssigningWristband()
        }
        returnDialog?.setOnCancelClickedListener {
            presenter.cancelReturningWristband()
        }

        // The dialog is shown and stored before the presenter call, so connect, progress and
        // result callbacks from the presenter can reach it.
        wristbandsListAdapter.setOnAssignButtonClickListener { wristband ->
            assignDialog = AssignWristbandDialogFragment()
            assignDialog?.show(fragmentManager, ASSIGN_TAG)
            assignDialog?.setOnCancelClickedListener {
                presenter.cancelAssigningWristband()
            }

            presenter.assignWristband(wristband)
        }

        // The return flow works like the assign flow, but it is not tied to any one wristband.
        returnWristbandButton.setOnClickListener {
            returnDialog = ReturnWristbandDialogFragment()
            returnDialog?.show(fragmentManager, RETURN_TAG)
            returnDialog?.setOnCancelClickedListener {
                presenter.cancelReturningWristband()
            }

            presenter.returnWristband()
        }

        addWristbandButton.setOnClickListener {
            val intent = Intent(this, AddWristbandActivity::class.java)

            intent.putExtra(AddWristbandActivity.EXTRA_TOKEN, authToken)
            startActivityForResult(intent, REQUEST_ADD_WRISTBAND)
        }

        doneButton.setOnClickListener {
            finish()
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.accent)
        // Pull-to-refresh reloads without showProgress, so the list stays visible while the
        // spinner runs.
        swipeRefreshLayout.setOnRefreshListener {
            presenter.fetchWristbandsList()
        }

        wristbandsList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        wristbandsList.adapter = wristbandsListAdapter

        wristbandsListAdapter.setOnItemClickListener { wristband ->
            val intent = Intent(this, EditWristbandActivity::class.java)

            intent.putExtra(AddWristbandActivity.EXTRA_TOKEN, authToken)
            intent.putExtra(EditWristbandActivity.EXTRA_WRISTBAND, wristband)
            startActivityForResult(intent, REQUEST_EDIT_WRISTBAND)
        }
    }

    /**
     * Foreground dispatch delivers tags here because the pending intent uses SINGLE_TOP; a missing
     * tag extra means the intent did not come from NFC, and it is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        try {
            val tag: Tag? = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                presenter.handleNfcTag(tag)
            }
        } catch (e: Exception) {
            // Errors from reading the tag are logged and swallowed, so a bad scan does not crash
            // the activity.
            Log.e(LOG_TAG, "Error reading tag", e)
        }
    }

    override fun onPause() {
        super.onPause()

        val nfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager
        // defaultAdapter is null on devices without NFC, so the disable call is null-safe.
        val nfcAdapter = nfcManager.defaultAdapter

        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()

        val nfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager
        val nfcAdapter = nfcManager.defaultAdapter

        if (nfcAdapter != null) {
            // Deliver scanned tags to this activity via onNewIntent while it is in the foreground
            val pendingIntent = PendingIntent.getActivity(this, 0,
                    Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)

            // Null filters and tech lists mean every discovered tag is sent to this activity while
            // it is in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null)
        } else {
            Log.e(LOG_TAG, "NFC Adapter not available")
        }
    }

    /**
     * Hides the list while a full reload runs; updateWristbandsList reverses this.
     */
    override fun showProgress() {
        swipeRefreshLayout.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    override fun updateWristbandsList(wristbands: List<Wristband>) {
        swipeRefreshLayout.visibility = View.VISIBLE
        progress.visibility = View.GONE
        // Also stops a pull-to-refresh spinner if one is running.
        swipeRefreshLayout.isRefreshing = false

        // The return button shows only if at least one wristband is assigned: a list with one
        // unassigned and one assigned shows it, and an empty list hides it.
        returnWristbandButton.visibility = when (wristbands.any { it.assigned }) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        wristbandsListAdapter.setWristbands(wristbands)
    }

    override fun showWristbandsListError(message: String?) {
        // A null error message becomes an empty string in the formatted text.
        val formatted = getString(R.string.activity_wristbands_failed_to_connect_msg,
                message ?: "")

        Toast.makeText(this, formatted, Toast.LENGTH_LONG).show()
    }

    /**
     * The presenter calls this when a scanned tag did not match any flow in progress.
     */
    override fun showUnhandledNfcTag() {
        toast(R.string.activity_wristbands_press_before_approaching_msg)
    }

    override fun showReturnWristbandError(message: String?) {
        val formatted = getString(R.string.activity_wristbands_failed_to_return_msg, message ?: "")

        Toast.makeText(this, formatted, Toast.LENGTH_LONG).show()

        // Dismissing and clearing the field ends the return flow, so later return callbacks do
        // nothing.
        returnDialog?.dismiss()
        returnDialog = null
    }

    override fun showReturnWristbandSuccess(wristband: Wristband) {
        val formatted = getString(R.string.activity_wristbands_wristband_returned_msg,
                wristband.name)

        toast(formatted)

        returnDialog?.dismiss()
        returnDialog = null
    }

    override fun showReturnConnectedToWristband() {
        // The initiated sound marks the connection, and the success sound marks the next step.
        beepManager.playBeepSound(R.raw.nfc_initiated)
        returnDialog?.showWristbandConnected()
    }

    override fun showReturnReturningWristband() {
        beepManager.playBeepSound(R.raw.nfc_success)
        returnDialog?.showReturningWristband()
    }

    /**
     * Ends the return flow and tells the user that this wristband can't be returned.
     */
    override fun showReturnWristbandDoesntBelongToUser() {
        returnDialog?.dismiss()
        returnDialog = null

        toast(R.string.activity_wristbands_cant_return_msg)
    }

    override fun showAssignAssigningToWristband(wristband: Wristband) {
        // Same sound order as the return flow: success here, initiated on connect.
        beepManager.playBeepSound(R.raw.nfc_success)
        assignDialog?.showAssigningWristband()
    }

    override fun showAssignConnectedToWristband(wristband: Wristband) {
        beepManager.playBeepSound(R.raw.nfc_initiated)
        assignDialog?.showWristbandConnected()
    }

    override fun showAssignWristbandError(wristband: Wristband, message: String?) {
        // The message includes both the wristband name and the error text.
        val formatted = getString(R.string.activity_wristbands_failed_to_assign_msg,
                wristband.name, message ?: "")

        Toast.makeText(this, formatted, Toast.LENGTH_LONG).show()

        assignDialog?.dismiss()
        assignDialog = null
    }

    override fun showAssignWristbandSuccess(wristband: Wristband) {
        val formatted = getString(R.string.activity_wristbands_wristband_assigned_msg,
                wristband.name)

        toast(formatted)

        // Clearing the field means a later cancel or callback will not touch the dismissed dialog.
        assignDialog?.dismiss()
        assignDialog = null
    }
}

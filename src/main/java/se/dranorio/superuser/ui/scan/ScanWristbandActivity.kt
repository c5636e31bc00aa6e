/*
 * Screen that waits for an NFC wristband and returns its beacon id to the activity that started
 * it. While resumed, it claims NFC foreground dispatch so scanned tags come back to this same
 * instance. Those tags reach onNewIntent and go to ScanWristbandPresenter. The presenter answers
 * through showScanWristbandSuccess, which sets the result and closes the screen.
 */
package se.dranorio.superuser.ui.scan

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.ViewAnimator

import se.dranorio.superuser.R
import se.dranorio.superuser.ui.base.BasePresenterActivity
import se.dranorio.superuser.utils.BeepManager

@SuppressLint("Registered")
class ScanWristbandActivity : BasePresenterActivity<ScanWristbandPresenter, ScanWristbandUi>(),
        ScanWristbandUi {

    private val beepManager: BeepManager by lazy {
        BeepManager(this)
    }

    private val viewAnimator: ViewAnimator by lazy {
        findViewById<ViewAnimator>(R.id.viewAnimator)
    }

    override fun createPresenter(): ScanWristbandPresenter {
        return ScanWristbandPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent that carries an action closes the screen at once; only a launch without an
        // action shows the scanning layout.
        if (intent.action != null) {
            finish()
        } else {
            setContentView(R.layout.activity_scan_wristband)
            initToolbar()
        }
    }

    /**
     * Tags arrive here through the foreground dispatch set up in onResume; any failure while
     * reading one is logged and the screen keeps waiting for another scan.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            val tag = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                presenter.handleNfcTag(tag)
            }
        } catch (error: Exception) {
            Log.e(LOG_TAG, "Error reading tag", error)
        }
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch must be switched off before the activity leaves the foreground; a
        // device without NFC has a null adapter and is skipped.
        val nfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager
        val adapter = nfcManager.defaultAdapter
        if (adapter != null) {
            adapter.disableForegroundDispatch(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val nfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager
        val adapter = nfcManager.defaultAdapter
        if (adapter != null) {
            // The pending intent targets this activity with SINGLE_TOP, so a scanned tag reaches
            // the running instance through onNewIntent instead of starting a new one. The null
            // filters and tech lists let every tag through.
            val pendingIntent = PendingIntent.getActivity(this, 0,
                    Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
            adapter.enableForegroundDispatch(this, pendingIntent, null, null)
        } else {
            Log.e(LOG_TAG, "NFC Adapter not available")
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    // ui Interface implementation

    override fun showScanWristbandSuccess(wristbandBeaconId: String) {
        beepManager.playBeepSound(R.raw.nfc_success)
        // The caller reads the scanned id from this result intent under EXTRA_WRISTBAND_BEACON_ID.
        val data = Intent()
        data.putExtra(EXTRA_WRISTBAND_BEACON_ID, wristbandBeaconId)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun ui(): ScanWristbandUi {
        return this
    }

    companion object {

        /**
         * Key under which the scanned beacon id is returned to the caller in the result intent.
         */
        val EXTRA_WRISTBAND_BEACON_ID: String = "EXTRA_WRISTBAND_BEACON_ID"
        private val LOG_TAG = ScanWristbandActivity::class.java.simpleName
    }
}

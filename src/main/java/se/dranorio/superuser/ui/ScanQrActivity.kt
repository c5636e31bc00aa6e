/*
 * Screen that scans a QR code with the ZXing CaptureManager, bound to the layout's
 * DecoratedBarcodeView. Decoding starts in onCreate, and each lifecycle callback is passed on so
 * the camera pauses, resumes, saves state and shuts down with the activity.
 */
package se.dranorio.superuser.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.KeyEvent

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import se.dranorio.superuser.R

class ScanQrActivity : AppCompatActivity() {

    /**
     * Lazy so that findViewById runs only after setContentView in onCreate; an earlier lookup
     * would not find the view.
     */
    private val barcodeScannerView: DecoratedBarcodeView by lazy { findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner) }
    private val capture: CaptureManager by lazy { CaptureManager(this, barcodeScannerView) }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr)

        initToolbar()

        // Reads scan options from the launching intent and any restored state; this must run
        // before decode so that decode uses them.
        capture.initializeFromIntent(intent, savedInstanceState)

        capture.decode()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view sees key presses first; only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}

/*
 * Reads one QR code from the back camera and returns its text to the calling activity, but only
 * when the text starts with the "id=akwt-" prefix; any other code shows a snackbar and the screen
 * stays open. The CodeScanner is built in onCreate, its preview is started in onResume and its
 * resources are released in onPause, so the camera is held only while the screen is in the
 * foreground. The decode and error callbacks post their work to the UI thread before touching
 * views or finishing.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat
import ru.ixsarix.lib.Logger
import ru.ixsarix.rosnavi_monitor.databinding.ActivityScanBinding

class ScanActivity : AppCompatActivity() {
    private lateinit var binding: ActivityScanBinding
    private val logTag = "Rosnavi.Scan"
    private val logger: Logger = RosnaviApp.getLogger()
    private lateinit var scanner: CodeScanner


    override fun onCreate(savedInstanceState: Bundle?) {
        log("create")
        super.onCreate(savedInstanceState)
        binding = ActivityScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.scanToolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.arrow_back_24_white)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // status bar dissolve
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val barsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and side padding follow the system bars; the bottom is forced to 0 so
            // the scanner view extends under the navigation bar. Returning the insets unchanged
            // lets child views still receive them.
            v.updatePadding(left = barsInsets.left, top = barsInsets.top, right = barsInsets.right, bottom = 0)
            insets
        }

        scanner = CodeScanner(this,  binding.scannerView).apply {
            camera = CodeScanner.CAMERA_BACK // or CAMERA_FRONT or specific camera id
        }
        // Only QR codes are decoded; other barcode formats are ignored.
        scanner.setFormats(listOf(BarcodeFormat.QR_CODE))
        scanner.autoFocusMode = AutoFocusMode.SAFE // or CONTINUOUS
        scanner.scanMode = ScanMode.SINGLE // or CONTINUOUS, PREVIEW
        scanner.isAutoFocusEnabled = true
        scanner.isFlashEnabled = false

        // The callbacks may run off the main thread, so each one posts to the UI thread before it
        // shows a snackbar or finishes the activity.
        scanner.decodeCallback = DecodeCallback {
            runOnUiThread {
                // For example, "id=akwt-42" is returned in the "text" extra with RESULT_OK, while
                // "id=other" shows the invalid-data message with the scanned text and leaves the
                // activity open.
                if (it.text.startsWith("id=akwt-")) {
                    val intent = Intent()
                    intent.putExtra("text", it.text)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    Snackbar.make(this, binding.root, getString(R.string.scan_invalid_data, it.text), Snackbar.LENGTH_LONG).show()
                }
            }
        }
        scanner.errorCallback = ErrorCallback {
            runOnUiThread {
                Snackbar.make(
                    this, binding.root, getString(R.string.scan_camera_error, it.message), Snackbar.LENGTH_LONG
                ).show()
            }
        }
        // Tapping the preview restarts it, so the user can scan again after a rejected code.
        binding.scannerView.setOnClickListener{ scanner.startPreview() }
    }

    override fun onResume() {
        super.onResume()
        scanner.startPreview()
    }

    override fun onPause() {
        // Resources are released before super.onPause so the camera is free while the screen is
        // paused; onResume starts the preview again.
        scanner.releaseResources()
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    private fun log(msg: String) { logger.d(logTag, msg) }
}

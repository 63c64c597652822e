// Stand-in for com.budiyev.android.codescanner (code-scanner), which no registry here serves: only the
// members the app calls. The camera is a device and is not rebuilt: there is no preview and nothing is
// decoded here; a decoded text reaches the app only through the decodeCallback it sets.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

/** The scanner's view, used from layout XML; a plain frame, as there is no camera preview. */
class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

enum class AutoFocusMode { SAFE }

enum class ScanMode { SINGLE }

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

class CodeScanner(
    @Suppress("UNUSED_PARAMETER") context: Context,
    @Suppress("UNUSED_PARAMETER") view: CodeScannerView
) {
    var camera = CAMERA_BACK
    var autoFocusMode = AutoFocusMode.SAFE
    var scanMode = ScanMode.SINGLE
    var isAutoFocusEnabled = true
    var isFlashEnabled = false
    var decodeCallback: DecodeCallback? = null
    var errorCallback: ErrorCallback? = null
    private var barcodeFormats: List<BarcodeFormat> = emptyList()

    fun setFormats(formats: List<BarcodeFormat>) {
        barcodeFormats = formats
    }

    /** Opens no camera. */
    fun startPreview() {}

    /** Holds no camera to release. */
    fun releaseResources() {}

    companion object {
        const val CAMERA_BACK = 0
    }
}

/*
 * Stand-in for bga-qrcode's QRCodeView: the base of the scanner view and its result delegate.
 */
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    protected var scanDelegate: Delegate? = null

    fun setDelegate(delegate: Delegate?) {
        scanDelegate = delegate
    }

    interface Delegate {
        fun onScanQRCodeSuccess(result: String)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }
}

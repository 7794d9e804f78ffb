/*
 * Stand-in for bga-qrcode's ZXingView. The camera is a device, so the preview, scan frame and
 * flashlight do nothing here; decodeQRCode really decodes an image file with zxing and hands the
 * text to the delegate.
 */
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs) {

    fun startCamera() {}

    fun startSpotAndShowRect() {}

    fun stopCamera() {}

    fun openFlashlight() {}

    fun closeFlashlight() {}

    fun onDestroy() {
        scanDelegate = null
    }

    /** Decodes the code in the image at picturePath; the delegate hears only of a success. */
    fun decodeQRCode(picturePath: String?) {
        val bitmap = BitmapFactory.decodeFile(picturePath) ?: return
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val text = try {
            MultiFormatReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            return
        }
        scanDelegate?.onScanQRCodeSuccess(text)
    }
}

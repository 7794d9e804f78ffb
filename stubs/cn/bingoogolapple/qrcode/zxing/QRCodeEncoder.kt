/*
 * Stand-in for bga-qrcode's QRCodeEncoder, on zxing core: a square QR code bitmap in the given
 * colours, with the logo drawn in its centre.
 */
package cn.bingoogolapple.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeEncoder {

    /** Returns null when the content cannot be encoded. */
    @JvmStatic
    fun syncEncodeQRCode(content: String, size: Int, foregroundColor: Int, backgroundColor: Int, logo: Bitmap?): Bitmap? {
        // High error correction leaves the code readable under the logo.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 0
        )
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        } catch (e: WriterException) {
            return null
        }
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) foregroundColor else backgroundColor }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        if (logo != null) {
            // The logo takes a fifth of the side, centred.
            val side = size / 5
            val left = (size - side) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, left, left + side, left + side), null)
        }
        return bitmap
    }
}

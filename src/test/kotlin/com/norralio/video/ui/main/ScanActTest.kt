/*
 * Checks that ScanAct reads a QR code from an image picked in the album and then finishes. The
 * test encodes a QR code into a PNG in the activity's cache directory and taps the album button.
 * It answers the picker's result with a LocalMedia pointing at that file.
 */
package com.norralio.video.ui.main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.norralio.video.AppTest
import com.norralio.video.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode runs real bitmap code, so the PNG encoded here can be decoded again by the
 * scanner.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ScanActTest : AppTest() {

    @Test
    fun aQrCodePickedFromTheAlbumIsReadAndClosesTheScanner() {
        val scan = Robolectric.buildActivity(ScanAct::class.java).setup().get()
        val file = File(scan.cacheDir, "qr.png")
        file.outputStream().use {
            // Encodes the text as a 300-pixel black-on-white QR code with no logo and writes it as
            // PNG.
            QRCodeEncoder.syncEncodeQRCode("youbo://user?id=42", 300, Color.BLACK, Color.WHITE, null)!!
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        scan.findViewById<View>(R.id.iv_img).performClick()
        val album = shadowOf(scan).nextStartedActivityForResult
        // Tapping the album only starts the picker; the scanner must still be open until a result
        // comes back.
        assertFalse(scan.isFinishing)
        // The picked media is marked compressed with its compressed path at the PNG, the form the
        // picker's result carries.
        val picked = LocalMedia().apply {
            isCompressed = true
            compressPath = file.path
        }
        // Delivers the picker's result to ScanAct as if the album had returned the file.
        shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(picked)))

        assertTrue(scan.isFinishing)
    }
}

package a.tlib.utils

import a.tlib.LibApp
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings

object AppUtil {

    /** Puts [text] on the clipboard. */
    fun setCopy(text: String) {
        val clipboard = LibApp.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** The device's ANDROID_ID, sent as the client id of the login and SMS requests. */
    fun getDeviceId(): String {
        return Settings.Secure.getString(LibApp.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /** Opens the dialer with [phone] filled in; the user places the call. */
    fun callPhone(act: Activity, phone: String) {
        act.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun getVersionName(): String {
        return LibApp.app.packageManager.getPackageInfo(LibApp.app.packageName, 0).versionName ?: ""
    }

    fun getScreenWidth(): Int = LibApp.app.resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = LibApp.app.resources.displayMetrics.heightPixels

    fun isHorizontalScreen(): Boolean {
        return LibApp.app.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}

// Stand-in for ycbjie WebViewLib's X5WebChromeClient (cn.yc:WebViewLib, not served): reports
// progress and title to its InterWebListener and answers the page's file choosers with the
// result of a system picker.
package com.ycbjie.webviewlib.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ycbjie.webviewlib.inter.InterWebListener

open class X5WebChromeClient(webView: WebView, private val activity: Activity) : WebChromeClient() {
    private var webListener: InterWebListener? = null
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null

    fun setWebListener(listener: InterWebListener?) {
        webListener = listener
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        webListener?.startProgress(newProgress)
        if (newProgress >= 100) webListener?.hindProgressBar()
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (title != null) webListener?.showTitle(title)
    }

    override fun openFileChooser(callback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        uploadMessage = callback
        activity.startActivityForResult(chooser(), FILE_CHOOSER_RESULT_CODE)
    }

    override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean {
        uploadMessageForAndroid5 = callback
        activity.startActivityForResult(chooser(), FILE_CHOOSER_RESULT_CODE_5)
        return true
    }

    /** Hands the picked file (none unless [resultCode] is RESULT_OK) to the page that asked. */
    fun uploadMessage(intent: Intent?, resultCode: Int) {
        uploadMessage?.onReceiveValue(if (resultCode == Activity.RESULT_OK) intent?.data else null)
        uploadMessage = null
    }

    fun uploadMessageForAndroid5(intent: Intent?, resultCode: Int) {
        val uri = if (resultCode == Activity.RESULT_OK) intent?.data else null
        uploadMessageForAndroid5?.onReceiveValue(uri?.let { arrayOf(it) })
        uploadMessageForAndroid5 = null
    }

    private fun chooser(): Intent {
        val pick = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        return Intent.createChooser(pick, null)
    }

    companion object {
        const val FILE_CHOOSER_RESULT_CODE = 5173
        const val FILE_CHOOSER_RESULT_CODE_5 = 5174
    }
}

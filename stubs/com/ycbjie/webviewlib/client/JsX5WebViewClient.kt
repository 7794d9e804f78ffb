// Stand-in for ycbjie WebViewLib's JsX5WebViewClient (cn.yc:WebViewLib, not served): reports the
// end of loading and load errors to its InterWebListener. shouldOverrideUrlLoading is the X5
// WebViewClient's own.
package com.ycbjie.webviewlib.client

import android.app.Activity
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.ycbjie.webviewlib.inter.InterWebListener
import com.ycbjie.webviewlib.view.X5WebView

open class JsX5WebViewClient(webView: X5WebView, activity: Activity) : WebViewClient() {
    private var webListener: InterWebListener? = null

    fun setWebListener(listener: InterWebListener?) {
        webListener = listener
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webListener?.hindProgressBar()
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        webListener?.showErrorView(errorCode)
    }
}

// Stand-in for ycbjie WebViewLib's X5WebView (cn.yc:WebViewLib, not served), over the served X5
// WebView: remembers its X5WebChromeClient and goes back through the page history.
package com.ycbjie.webviewlib.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ycbjie.webviewlib.base.X5WebChromeClient

open class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /** The X5WebChromeClient set last. */
    lateinit var x5WebChromeClient: X5WebChromeClient
        private set

    override fun setWebChromeClient(client: WebChromeClient?) {
        if (client is X5WebChromeClient) x5WebChromeClient = client
        super.setWebChromeClient(client)
    }

    fun pageCanGoBack(): Boolean = canGoBack()

    /** Goes back one page; false when there is none. */
    fun pageGoBack(): Boolean {
        if (!canGoBack()) return false
        goBack()
        return true
    }
}

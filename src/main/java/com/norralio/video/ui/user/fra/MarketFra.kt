/*
 * Hosts a mall web page in an X5 web view inside a fragment and bridges it to native actions.
 * initView loads the mall URL, then setting attaches the chrome and view clients to one shared
 * progress listener, registers three JavaScript interfaces and subscribes to payment results. Each
 * interface passes its own name and payload to handleJS. handleJS moves to the UI thread and
 * ignores the call unless the current page's host matches the mall or order-status host. It then
 * parses the JSON and dispatches on its type. Payment results posted on the event bus later reload
 * the order-status page.
 */
package com.norralio.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.AppUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.ToastUtil
import com.ycbjie.webviewlib.base.X5WebChromeClient
import a.tlib.utils.gson.GsonUtil

import android.app.Activity
import android.net.Uri
import android.webkit.JavascriptInterface

import androidx.lifecycle.Observer

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.thread.PictureThreadUtils
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.ycbjie.webviewlib.client.JsX5WebViewClient
import com.ycbjie.webviewlib.inter.InterWebListener
import com.ycbjie.webviewlib.view.X5WebView
import com.norralio.video.R
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.PayBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.CommonWebActivity
import com.norralio.video.ui.token.act.TokenChangePasswordAct
import com.norralio.video.ui.user.act.AuthenticationAct
import com.norralio.video.ui.user.dialog.PayDia
import kotlinx.android.synthetic.main.fra_market.*

class MarketFra : BaseFragment() {
    override var layoutId: Int = R.layout.fra_market
    // Assigned in setting; reading it before initView has run throws
    // UninitializedPropertyAccessException.
    lateinit var x5WebChromeClient: X5WebChromeClient

    companion object {
        @JvmStatic
        fun newInstance(): MarketFra {
            return MarketFra()
        }
    }

    override fun initView() {
        // The flag is joined with & rather than ?, so it forms a valid query only if H5Url.MALL
        // already carries one.
        webView.loadUrl(H5Url.MALL+"&isHiddenBack=1")
        setting()
    }

    override fun initImmersionBar() {
        ImmersionBar.setStatusBarView(this, statusBarView)
        ImmersionBar.with(this)
            .statusBarColor(R.color.c_0f1)
            .statusBarDarkFont(false)
            .init()
    }

    private fun setting() {
        webView.setInitialScale(250)
        x5WebChromeClient = X5WebChromeClient(webView, act)
        webView.webChromeClient = x5WebChromeClient
        val x5WebViewClient = YcX5WebViewClient(webView, act)
        webView.webViewClient = x5WebViewClient
        // Both clients report to the same listener, so either one can move or hide the progress
        // bar.
        x5WebChromeClient.setWebListener(interWebListener)
        x5WebViewClient.setWebListener(interWebListener)
        // The type given to each JSInterface equals its JavaScript object name, which is how
        // handleJS tells the bridges apart.
        webView.addJavascriptInterface(JSInterface("appFunctionCopy"), "appFunctionCopy")
        webView.addJavascriptInterface(JSInterface("appFunctionRefresh"), "appFunctionRefresh")
        webView.addJavascriptInterface(JSInterface("TBBAPPJSBridge"), "TBBAPPJSBridge")
        webView.settings.setUserAgent("Android")
        registerBus()
    }

    private fun registerBus() {
        // Observing with the fragment as owner ties the subscription to its lifecycle; true loads
        // status=5 and false loads status=1.
        LiveEventBus.get("pay_result", Boolean::class.java)
            .observe(this, Observer {
                if (it) {
                    webView.loadUrl(H5Url.ORDER_STATUS + "?status=5")
                } else {
                    webView.loadUrl(H5Url.ORDER_STATUS + "?status=1")
                }
            })
    }

    private val interWebListener: InterWebListener = object : InterWebListener {

        override fun showErrorView(type: Int) {

        }

        override fun startProgress(newProgress: Int) {
            // The safe call skips the update when the synthetic progress view is unavailable.
            progress?.setWebProgress(newProgress)
        }

        override fun showTitle(title: String?) {

        }

        override fun hindProgressBar() {
            progress?.hide()
        }

    }

    // Nested rather than inner, so it cannot reach fragment members and takes the activity
    // explicitly.
    private class YcX5WebViewClient(webView: X5WebView, val act: Activity) : JsX5WebViewClient(webView, act) {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Returning true cancels the navigation, and nothing else is opened in its place.
            if (intercept(view, request.url.toString())) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView, s: String): Boolean {
            if (intercept(view, s)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, s)
        }

        // Goods pages are not opened inside this web view
        fun intercept(view: WebView, s: String): Boolean {
            if (s.contains("mobile/goods") || s.contains("goods/view")) {
                return true
            }
            return false
        }

        /**
         * Takes the text after the first '?' (the whole URL when there is none, since -1 + 1 is
         * 0), splits it on &, and strips "name=" from the first pair containing name; "a?id=7&x=1"
         * with "id" gives "7", and no match gives "".
         */
        fun getValueByName(url: String, name: String): String {
            val url1 = url.substring(url.indexOf("?") + 1)
            val list = url1.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (s in list) {
                if (s.contains(name)) {
                    return s.replace("$name=", "")
                }
            }
            return ""
        }
    }

    // Inner so its methods can call handleJS; the no-argument postMessage forwards an empty
    // payload.
    inner class JSInterface(val type: String) {
        @JavascriptInterface
        fun postMessage(data: String) {
            handleJS(type, data)
        }

        @JavascriptInterface
        fun postMessage() {
            handleJS(type, "")
        }
    }

    private fun isAppPage(url: String?): Boolean {
        // A null URL or one without a host counts as foreign.
        val host = url?.let { Uri.parse(it).host } ?: return false
        // Only hosts are compared, case-insensitively, so any path on those two hosts is accepted.
        return listOf(H5Url.MALL, H5Url.ORDER_STATUS).any { Uri.parse(it).host.equals(host, ignoreCase = true) }
    }

    private fun handleJS(type: String, data: String) {
        YLog.d(data)
        PictureThreadUtils.runOnUiThread {
            // webView.url is read here on the UI thread, after the raw payload has already been
            // logged.
            if (!isAppPage(webView?.url)) {
                return@runOnUiThread
            }
            when (type) {
                "appFunctionCopy" -> {
                    // Copies the text field of the parsed payload to the clipboard, then shows a
                    // toast.
                    AppUtil.setCopy(GsonUtil.gson!!.fromJson(data, CommonWebActivity.TypeBean::class.java).text)
                    ToastUtil.normal("复制成功!")
                }
                "appFunctionRefresh" -> {

                }
                "TBBAPPJSBridge" -> {
                    val toBean = GsonUtil.gson.fromJson(data, CommonWebActivity.TypeBean::class.java)
                    when (toBean.type) {
                        "2" -> {

                        }
                        "3" -> {
                            // payment_params is read from a second, map-shaped parse of the same
                            // JSON.
                            var params: Any? = GsonUtil.toMap<Any?>(data)["payment_params"]
                            if (toBean.pay_type == PayDia.PAY_WX) {
                                params = GsonUtil.toMap<Any?>(data)["payment_params"]
                                // The WeChat path re-serializes the parameters to JSON, while the
                                // other path passes the value's toString.
                                PayBiz.payWX(GsonUtil.toJson(params!!))
                            } else {
                                PayBiz.payZFB(act, GsonUtil.toMap<Any?>(data)["payment_params"].toString())
                            }
                        }
                        "4" -> {
                            // Posts a null event so that observers of h5returnrefresh elsewhere
                            // can react.
                            LiveEventBus.get<Any?>("h5returnrefresh").post(null)
                        }
                        "5" -> {
                        }
                        "6" -> {
                            if (toBean.cover.isNotEmpty()) {
                                // The image is saved through the top activity on the stack rather
                                // than this fragment's host.
                                FileUtil.saveImageUrlToGallery(ActStackManager.getTopActivity(), toBean.cover)
                            }
                        }
                        "66" -> {
                            AuthenticationAct.start(act)
                        }
                        "80" -> {
                            LiveEventBus.get<Any?>("token_exchange").post(null)
                        }
                        "81" -> { //修改密码
                            TokenChangePasswordAct.start(act)
                        }
                        "1002" -> {
                            OneLoginBiz.start(act)
                        }
                    }
                }
            }
        }
    }


}

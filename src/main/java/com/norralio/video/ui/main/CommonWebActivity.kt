/*
 * Shows an in-app web page whose URL and title-bar flag come from the launching Intent built by
 * startAct. initView adjusts the URL and title bar and issues the load, then setSetting attaches
 * the chrome and view clients to interWebListener, registers three JSInterface bridges and starts
 * observing pay results. Page script calls postMessage, which hands off to handleJS; on the UI
 * thread it checks via isAppPage that the current page is on HostConfig's host, then dispatches on
 * the bridge name and the JSON type field. YcX5WebViewClient refuses goods links and foreign
 * hosts, and back presses walk the page history before the activity closes.
 */
package com.norralio.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.AppUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getArrayInt
import a.tlib.utils.gone
import a.tlib.utils.gson.GsonUtil
import a.tlib.widget.WebTitleBar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.ycbjie.webviewlib.base.X5WebChromeClient
import com.ycbjie.webviewlib.client.JsX5WebViewClient
import com.ycbjie.webviewlib.inter.InterWebListener
import com.ycbjie.webviewlib.view.X5WebView
import com.ycbjie.webviewlib.widget.WebProgress
import com.norralio.video.R
import com.norralio.video.api.HostConfig
import com.norralio.video.biz.OneLoginBiz
import com.norralio.video.biz.PayBiz
import com.norralio.video.biz.UserBiz
import com.norralio.video.consts.H5Url
import com.norralio.video.model.ShareBean
import com.norralio.video.ui.token.act.TokenChangePasswordAct
import com.norralio.video.ui.user.act.AuthenticationAct
import com.norralio.video.ui.user.dialog.PayDia

/**
 * Declared open so subclasses can reuse the page and override handleFinish to change how the
 * screen closes.
 */
open class CommonWebActivity : BaseActivity() {

    override var layoutId = R.layout.act_common_web

    override fun initView() {
        // The URL extra is required; the !! throws a NullPointerException if the activity is
        // started without it.
        var url = this.intent.getStringExtra(URL)!!

        // The token is joined with '&', so a URL marked NeedToken is expected to already carry a
        // query string, e.g. "…/p?a=NeedToken" becomes "…/p?a=NeedToken&token=" followed by
        // UserBiz.token; a URL that already has token= is left alone.
        if (url.contains("NeedToken")) {
            if (!url.contains("token=")) {
                url = "$url&token=${UserBiz.token}"
            }
        }

        // With hideTitle the bar is removed and ImmersionBar takes over the status bar; otherwise
        // the title starts empty until showTitle delivers the page's own title.
        if (intent.getBooleanExtra(HIDETITLE, false)) {
            ImmersionBar.with(this)
                .init()
            findViewById<WebTitleBar>(R.id.title_bar)?.gone()
        } else {
            setTitle("")
        }

        // These three calls use non-null findViewById, so on sign-in URLs the layout must contain
        // title_bar even when hideTitle was requested.
        if (url.contains("sign-in")) {
            findViewById<WebTitleBar>(R.id.title_bar).hideClose()
            findViewById<WebTitleBar>(R.id.title_bar).helper.gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT
            findViewById<WebTitleBar>(R.id.title_bar).helper.setBackgroundColorNormalArray(getArrayInt(R.array.ff9_ff5))
        }
        // The close button finishes at once, skipping the page history that leftClick walks
        // through.
        findViewById<WebTitleBar>(R.id.title_bar)?.setCloseClick {
            finish()
        }

        findViewById<X5WebView>(R.id.webView).loadUrl(url)
        setSetting()
        YLog.t("retrofit")
            .d(url)
    }


    /**
     * Assigns the lateinit x5WebChromeClient, so it must run before onActivityResult's
     * FILE_CHOOSER_RESULT_CODE_5 branch; each call also adds another pay_result observer through
     * registerBus.
     */
    fun setSetting() {
        findViewById<X5WebView>(R.id.webView).setInitialScale(250) //设置缩放比例

        x5WebChromeClient = X5WebChromeClient(findViewById(R.id.webView), this)
        findViewById<X5WebView>(R.id.webView).setWebChromeClient(x5WebChromeClient)
        val webViewClient =
            YcX5WebViewClient(findViewById<X5WebView>(R.id.webView), this)
        findViewById<X5WebView>(R.id.webView).setWebViewClient(webViewClient)
        // Both clients report to the same listener, so progress and title updates reach the
        // activity from either source.
        x5WebChromeClient.setWebListener(interWebListener)
        webViewClient.setWebListener(interWebListener)

        //注入JSInterface，名称为appFunctionCopy，并把该类中方法暴露给JS。
        findViewById<X5WebView>(R.id.webView).addJavascriptInterface(
            JSInterface( "appFunctionCopy"),
            "appFunctionCopy"
        )
        // All three bridges are the same JSInterface class and differ only in the name passed on
        // to handleJS, which is how handleJS tells them apart; script reaches one as, for example,
        // TBBAPPJSBridge.postMessage(json).
        findViewById<X5WebView>(R.id.webView).addJavascriptInterface(
            JSInterface( "appFunctionRefresh"),
            "appFunctionRefresh"
        )
        findViewById<X5WebView>(R.id.webView).addJavascriptInterface(
            JSInterface( "TBBAPPJSBridge"),
            "TBBAPPJSBridge"
        )
        // Replaces the whole user-agent string, so pages that inspect it see only "Android".
        findViewById<X5WebView>(R.id.webView).settings.setUserAgent("Android")

        //注册Eventbus
        registerBus()
    }


    //接口回调
    private val interWebListener: InterWebListener = object : InterWebListener {
        // The ?. calls let a layout without the progress view skip progress updates instead of
        // crashing.
        override fun hindProgressBar() {
            findViewById<WebProgress>(R.id.progress)?.hide()
        }

        override fun showErrorView(type: Int) {
        }

        override fun startProgress(newProgress: Int) {
            findViewById<WebProgress>(R.id.progress)?.setWebProgress(newProgress)
        }

        override fun showTitle(title: String) {
            setTitle(title)
        }
    }

    /**
     * JavascriptInterface methods are invoked on a WebView background thread, so all view access
     * and navigation is posted to the UI thread; data is "" when script calls the no-argument
     * postMessage.
     */
    fun handleJS(type: String, data: String) {
        YLog.d(data)
        runOnUiThread {
            // Only the app's own H5 pages may use the bridge; the URL is read on the UI thread.
            if (!isAppPage(findViewById<X5WebView>(R.id.webView)?.url)) {
                return@runOnUiThread
            }
            when (type) {
                "appFunctionCopy" -> {
                    // Expects JSON with a text field, e.g. {"text":"abc"} puts "abc" on the
                    // clipboard and shows a toast.
                    AppUtil.setCopy(GsonUtil.gson!!.fromJson(data, TypeBean::class.java).text)
                    ToastUtil.normal("复制成功!")
                }
                "appFunctionRefresh" -> {
                }
                "TBBAPPJSBridge" -> {
                    // The same data string is parsed into TypeBean, and its type field picks the
                    // action, e.g. {"type":"2"} closes the page.
                    val typeBean = GsonUtil.gson.fromJson(data, TypeBean::class.java)

                    when (typeBean.type) {
                        "66" -> {
                            AuthenticationAct.start(act)
                        }
                        "1002" -> { //一键登录
                            OneLoginBiz.start(act)
                        }
                        "80" -> {//统一token各项目账户登录
                            // Only posts an empty event on the token_exchange channel; whatever
                            // observes that channel does the login.
                            LiveEventBus.get<Any?>("token_exchange").post(null)
                        }
                        "81" -> {//token修改密码
                            TokenChangePasswordAct.start(act)
                        }
                        "2" -> {
                            finish()
                        }
                        "3" -> {
                            GsonUtil.toMap<Any?>(data).get("payment_params")
                            // When pay_type equals PayDia.PAY_WX, the payment_params object is
                            // serialized back into a JSON string for PayBiz.payWX; any other
                            // pay_type passes the value's toString() to payZFB. The outcome
                            // returns through the pay_result channel observed in registerBus.
                            if (typeBean.pay_type == PayDia.PAY_WX) {
                                PayBiz.payWX(
                                    GsonUtil.toJson(
                                        GsonUtil.toMap<Any?>(data).get("payment_params")!!
                                    )
                                )
                            } else {
                                PayBiz.payZFB(
                                    this@CommonWebActivity,
                                    GsonUtil.toMap<Any?>(data).get("payment_params").toString()
                                )
                            }
                        }
                        "5" -> {
                        }

                        "4" -> {
                            // Posts h5returnrefresh before closing so an observer on the screen
                            // underneath can reload.
                            LiveEventBus.get<Any?>("h5returnrefresh")
                                .post(null)
                            finish()
                        }
                        "6" -> {
                            // Saves the image at the cover URL to the gallery, using the top
                            // activity from ActStackManager, and only when cover is non-empty.
                            if (typeBean.type == "6") {
                                if (typeBean.cover.length > 0) {
                                    FileUtil.saveImageUrlToGallery(
                                        ActStackManager.getTopActivity(),
                                        typeBean.cover
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gson target for bridge messages; keys missing from the JSON keep the defaults shown here.
     * handleJS reads only text, type, pay_type and cover.
     */
    class TypeBean {
        var type = ""
        var cover = ""
        var id = ""
        var callback_page_path = ""
        var start_time = 0L
        var streamId = 0L
        var info = ShareBean()
        val text = ""
        var pay_type = ""
    }

    private fun registerBus() {
        // The observer is tied to this activity's lifecycle. A true result loads ORDER_STATUS with
        // status=5, and false loads it with status=1.
        LiveEventBus.get("pay_result", Boolean::class.java).observe(this, {
            if (it) {
                findViewById<X5WebView>(R.id.webView).loadUrl("${H5Url.ORDER_STATUS}?status=5")
            } else {
                findViewById<X5WebView>(R.id.webView).loadUrl("${H5Url.ORDER_STATUS}?status=1")
            }
        })
    }

    /**
     * One request code goes to the chrome client held by the WebView, the other to the
     * x5WebChromeClient field set in setSetting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE) {
            findViewById<X5WebView>(R.id.webView).x5WebChromeClient
                .uploadMessage(intent, resultCode)
        } else if (requestCode == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE_5) {
            x5WebChromeClient.uploadMessageForAndroid5(intent, resultCode)
        }
    }

    /**
     * The title bar's left button is handled like the back key, so it steps back through page
     * history first.
     */
    override fun leftClick() {
        onKeyDown(KeyEvent.KEYCODE_BACK, null)
    }


    /**
     * If the page can go back, the result of pageGoBack is returned; otherwise handleFinish closes
     * the screen. Every other key returns false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<X5WebView>(R.id.webView) != null && findViewById<X5WebView>(R.id.webView).pageCanGoBack()) {
                return findViewById<X5WebView>(R.id.webView).pageGoBack()
            } else {
                handleFinish()
            }
        }
        return false
    }

    open fun handleFinish() {
        // From API 21 on, finishAfterTransition lets any exit transition play before the activity
        // finishes.
        if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads run through intercept; returning true keeps the
     * WebView from loading that URL, and anything else goes to JsX5WebViewClient.
     */
    private class YcX5WebViewClient(webView: X5WebView, val act: Activity) : JsX5WebViewClient(webView, act) {

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            if (intercept(view, url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            if (intercept(view, url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * 商品链接直接拦截，不在当前页面加载；app 自己的 H5 站点之外的链接也不加载
         */
        fun intercept(view: WebView, url: String): Boolean {
            var intercept = false
            // For example, a URL on another host is blocked even without a goods path, and a URL
            // on the app host is still blocked when it contains "goods/view".
            if (url.contains("mobile/goods") || url.contains("goods/view") || !isAppPage(url)
            ) {
                intercept = true
            }
            return intercept
        }

        @Throws(Throwable::class)
        fun getValueByName(url: String, name: String): String {
            var result = ""
            // With no '?', indexOf gives -1, so the whole URL is split. The first pair containing
            // name anywhere is taken and "name=" is stripped from it; e.g. "a?x=1&id=7" with name
            // "id" gives "7", and "" means no match.
            val temp = url.substring(url.indexOf("?") + 1)
            val keyValue = temp.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            for (str in keyValue) {
                if (str.contains(name)) {
                    result = str.replace("$name=", "")
                    break
                }
            }
            return result
        }

    }

    override fun onResume() {
        super.onResume()
        // JavaScript is enabled again whenever the screen resumes, pairing with onStop, so page
        // scripts do not run while the activity is stopped.
        if (findViewById<X5WebView>(R.id.webView) != null) {
            val settings = findViewById<X5WebView>(R.id.webView).settings
            settings?.javaScriptEnabled = true
        }
    }

    override fun onStop() {
        super.onStop()
        if (findViewById<X5WebView>(R.id.webView) != null) {
            val settings = findViewById<X5WebView>(R.id.webView).settings
            settings?.javaScriptEnabled = false
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, and any exception from destroy is
        // swallowed so super.onDestroy still runs.
        try {
            if (findViewById<X5WebView>(R.id.webView) != null) {
                findViewById<X5WebView>(R.id.webView).destroy()
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Reading this before setSetting has run throws UninitializedPropertyAccessException.
     */
    lateinit var x5WebChromeClient: X5WebChromeClient

    companion object {
        /**
         * Intent extra keys; initView reads only URL and HIDETITLE, while TITLE and ID are written
         * only by the deprecated startAct.
         */
        val TITLE = "title"
        val URL = "url"
        val ID = "id"
        val HIDETITLE = "hideTitle"

        /** Whether [url] is on the host of the app's H5 pages (HostConfig's backend). */
        private fun isAppPage(url: String?): Boolean {
            // A null URL, or one without a host, counts as foreign. Only the hosts are compared,
            // ignoring case, so scheme, port and path do not matter.
            val host = url?.let { Uri.parse(it).host } ?: return false
            return Uri.parse(HostConfig.baseUrl).host.equals(host, ignoreCase = true)
        }

        @JvmStatic
        fun startAct(act: Context, url: String, hideTitle: Boolean = false) {
            act.startActivity(
                IntentUtil.createIntent(
                    act, CommonWebActivity::class.java,
                    URL to url,
                    HIDETITLE to hideTitle,
                )
            )
        }

        @Deprecated("废弃")
        @JvmStatic
        fun startAct(
            act: Activity,
            title: String,
            url: String,
            classid: String? = null,
            hideTitle: Boolean = false
        ) {
            act.startActivity(
                IntentUtil.createIntent(
                    act, CommonWebActivity::class.java,
                    TITLE to title,
                    URL to url,
                    ID to classid,
                    HIDETITLE to hideTitle,
                )
            )
        }
    }


    /**
     * Inner so each instance can call the activity's handleJS; type records which bridge name the
     * instance was registered under.
     */
    inner class JSInterface(val type: String) {
        //从网页传入数据
        //添加的JS接口必须使用@JavascriptInterface注释，否则无法被调用
        @JavascriptInterface
        fun postMessage(data: String) {
            handleJS(type, data)
        }

        @JavascriptInterface
        fun postMessage() {
            // The no-argument form forwards an empty data string, so the copy and TBBAPPJSBridge
            // branches get no JSON to parse.
            handleJS(type, "")
        }
    }

}

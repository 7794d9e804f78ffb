/*
 * Robolectric tests check the market tab's web view: the mall URL it loads, how a pay message from
 * the page's JS bridge ends on the order status page, and that bridge calls act only on the mall
 * and order pages' host. openMarket() logs in, switches to the market tab and finds MarketFra
 * among HomeFra's child fragments. It then clears the activities started so far, so later checks
 * see only new starts. bridge() calls the registered JSInterface directly, as the page's script
 * would.
 */
package com.norralio.video.ui.user.fra

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.AuthenticationAct
import com.norralio.video.ui.video.fra.HomeFra
import com.ycbjie.webviewlib.view.X5WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MarketFraTest : AppTest() {

    /** Logs in, opens the main screen and taps 市场: the main screen and the mall's web view. */
    private fun openMarket(): Pair<MainActivity, X5WebView> {
        loginAs("13800000002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(R.id.ll_market).performClick()
        settle()
        // single() fails the test unless exactly one HomeFra, and inside it one MarketFra, exists.
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFra>().single()
        val market = home.childFragmentManager.fragments.filterIsInstance<MarketFra>().single()
        shadowOf(main).clearNextStartedActivities()
        return main to market.requireView().findViewById(R.id.webView)
    }

    /** The page calls TBBAPPJSBridge.postMessage(json). */
    private fun bridge(webView: X5WebView, json: String) =
        (shadowOf(webView.view as WebView).getJavascriptInterface("TBBAPPJSBridge") as MarketFra.JSInterface).postMessage(json)

    @Test
    fun theMarketTabShowsTheMallPageWithoutItsBackButton() {
        val (_, webView) = openMarket()
        assertEquals(H5Url.MALL + "&isHiddenBack=1", webView.url)
        // The URL is fetched over HTTP to confirm that it really serves the mall page.
        val page = OkHttpClient().newCall(Request.Builder().url(webView.url).build()).execute().body!!.string()
        assertTrue(page.contains("<h1>商城</h1>"))
    }

    @Test
    fun aPayMessagePaysThroughPayBizAndShowsTheOrderStatusOfTheUnpaidOrder() {
        // Alipay is installed on this device; its SDK answers unpaid here.
        val alipay = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.eg.android.AlipayGphone"
                name = "com.alipay.mobile.quinox.SchemeLauncherActivity"
                applicationInfo = ApplicationInfo().apply { packageName = "com.eg.android.AlipayGphone" }
            }
        }
        // Registering a resolver for the alipays scheme makes the package manager report the
        // Alipay app as installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent("android.intent.action.VIEW", Uri.parse("alipays://platformapi/startApp")), alipay)
        val (_, webView) = openMarket()

        // A type "3" message with pay_type alipay starts a payment with the given parameters.
        bridge(webView, """{"type":"3","pay_type":"alipay","payment_params":"app_id=2021000000000000&method=alipay.trade.app.pay"}""")

        // The wait is given a longer limit of 20000. An unpaid answer must lead the web view to
        // the order status page with status=1 and show the failure toast.
        idleUntil(20000) { webView.url == H5Url.ORDER_STATUS + "?status=1" }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bridgeCallsAreHonouredOnlyOnTheMallAndOrderPagesHost() {
        val (main, webView) = openMarket()
        webView.loadUrl("http://localhost:${backend.port}/h5/rules")
        // On the rules page, a type "66" message starts nothing.
        bridge(webView, """{"type":"66"}""")
        settle()
        assertNull(shadowOf(main).nextStartedActivity)

        webView.loadUrl(H5Url.ORDER_STATUS + "?status=5")
        bridge(webView, """{"type":"66"}""")
        settle()
        // On the order status page, the same message starts AuthenticationAct.
        assertEquals(AuthenticationAct::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}

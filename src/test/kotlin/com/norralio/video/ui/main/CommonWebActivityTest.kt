/*
 * Checks how CommonWebActivity loads H5 pages and which pages may use its JavaScript bridge. The
 * loaded helper builds the activity with a URL extra and reads back the URL its X5WebView ended up
 * with. That shows the login token is appended to the exchange page only when the URL does not
 * carry one already, and never to the rules page. The second test uses a localhost address to the
 * same backend as the foreign page: the web client takes over loading for it, and a bridge message
 * sent from it starts no activity.
 */
package com.norralio.video.ui.main

import android.content.Intent
import android.webkit.WebView
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.user.act.AuthenticationAct
import com.ycbjie.webviewlib.view.X5WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonWebActivityTest : AppTest() {

    /**
     * Returns the URL the web view holds right after setup, which is what the activity chose to
     * load.
     */
    private fun loaded(url: String): String =
        Robolectric.buildActivity(CommonWebActivity::class.java, Intent().putExtra(CommonWebActivity.URL, url)).setup().get()
            .findViewById<X5WebView>(R.id.webView).url

    @Test
    fun aNeedTokenPageGetsTheLoginTokenOnce() {
        val token = loginAs("13800000002").token

        val exchange = loaded(H5Url.EXCHANGE)
        assertEquals(H5Url.EXCHANGE + "&token=" + token, exchange)
        // Fetching the tokened URL with a plain client shows the backend resolves the token to the
        // logged-in user's nickname.
        val page = OkHttpClient().newCall(Request.Builder().url(exchange).build()).execute().body!!.string()
        assertTrue(page.contains("当前用户：山野行者"))

        // A URL that already has a token keeps it and gets no second one.
        assertEquals(H5Url.EXCHANGE + "&token=given", loaded(H5Url.EXCHANGE + "&token=given"))
        assertEquals(H5Url.RULES, loaded(H5Url.RULES))
    }

    @Test
    fun onlyTheAppsOwnPagesOpenAndUseTheBridge() {
        val act = Robolectric.buildActivity(CommonWebActivity::class.java, Intent().putExtra(CommonWebActivity.URL, H5Url.RULES)).setup().get()
        val view = act.findViewById<X5WebView>(R.id.webView).view as WebView
        val client = shadowOf(view).webViewClient
        // Same server as the H5 pages, but named by localhost instead of the app's own host, so it
        // counts as another site.
        val other = "http://localhost:${backend.port}/h5/rules"
        // False lets the web view load the app's own page itself; true for the other host means
        // the client takes that load over.
        assertFalse(client.shouldOverrideUrlLoading(view, H5Url.ABOUT_ME))
        assertTrue(client.shouldOverrideUrlLoading(view, other))

        val bridge = shadowOf(view).getJavascriptInterface("TBBAPPJSBridge") as CommonWebActivity.JSInterface
        // The same bridge message starts nothing while the foreign page is current, and opens
        // AuthenticationAct once an own page is loaded.
        view.loadUrl(other)
        bridge.postMessage("""{"type":"66"}""")
        settle()
        assertNull(shadowOf(act).nextStartedActivity)
        view.loadUrl(H5Url.RULES)
        bridge.postMessage("""{"type":"66"}""")
        settle()
        assertEquals(AuthenticationAct::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }
}

package a.tlib.utils

import android.app.Activity
import com.ycbjie.webviewlib.base.X5WebChromeClient
import com.ycbjie.webviewlib.view.X5WebView

/** The app's chrome client for its X5 web pages: progress, title and file choosing. */
class X5WebChromeClient2(webView: X5WebView, activity: Activity) : X5WebChromeClient(webView, activity)

// Stand-in for ycbjie WebViewLib's WebkitCookieUtils (cn.yc:WebViewLib, not served): clears the
// X5 web views' cookies.
package com.ycbjie.webviewlib.utils

import android.content.Context
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager

object WebkitCookieUtils {
    @JvmStatic
    fun removeCookie(context: Context) {
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().removeAllCookies(null)
    }
}

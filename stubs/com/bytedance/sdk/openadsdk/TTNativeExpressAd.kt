/*
 * Stand-in for Pangle's TTNativeExpressAd: a draw-feed ad whose view is a plain dark placeholder.
 */
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.view.View

interface TTNativeExpressAd {
    val expressAdView: View
}

internal class PlaceholderExpressAd(context: Context) : TTNativeExpressAd {
    override val expressAdView: View = View(context).apply { setBackgroundColor(0xFF303030.toInt()) }
}

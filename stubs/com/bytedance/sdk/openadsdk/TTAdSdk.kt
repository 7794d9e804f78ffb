/*
 * Stand-in for the Pangle (CSJ) ads SDK entry point. No ad network is reached: every load answers
 * at once with ads whose views are plain placeholders, so the code for a loaded ad runs.
 */
package com.bytedance.sdk.openadsdk

import android.content.Context

object TTAdSdk {
    private val manager = TTAdManager()

    @JvmStatic
    fun getAdManager() = manager
}

class TTAdManager internal constructor() {
    fun createAdNative(context: Context?) = TTAdNative(context)
}

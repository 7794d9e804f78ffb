/*
 * Stand-in for Pangle's TTAdNative: each load answers at once with placeholder ads (a draw-feed
 * load with as many as the slot's ad count).
 */
package com.bytedance.sdk.openadsdk

import android.content.Context

/**
 * Only the draw-feed ad count is read; other slot settings and the splash timeout are ignored, and
 * onError and onTimeout never fire.
 */
class TTAdNative internal constructor(private val context: Context?) {

    fun loadSplashAd(adSlot: AdSlot, listener: SplashAdListener, timeout: Int) {
        listener.onSplashAdLoad(TTSplashAd(context!!))
    }

    fun loadExpressDrawFeedAd(adSlot: AdSlot?, listener: NativeExpressAdListener) {
        listener.onNativeExpressAdLoad(MutableList(adSlot?.adCount ?: 1) { PlaceholderExpressAd(context!!) })
    }

    fun loadRewardVideoAd(adSlot: AdSlot?, listener: RewardVideoAdListener) {
        listener.onRewardVideoAdLoad(TTRewardVideoAd())
        listener.onRewardVideoCached()
    }

    interface SplashAdListener {
        fun onError(code: Int, message: String?)

        fun onTimeout()

        fun onSplashAdLoad(ad: TTSplashAd?)
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String?)

        fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)

        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)

        fun onRewardVideoCached()
    }
}

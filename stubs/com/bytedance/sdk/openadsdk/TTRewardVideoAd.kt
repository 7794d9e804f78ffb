/*
 * Stand-in for Pangle's TTRewardVideoAd. There is no ad video to play, so showing it does nothing.
 */
package com.bytedance.sdk.openadsdk

import android.app.Activity

class TTRewardVideoAd internal constructor() {
    fun showRewardVideoAd(activity: Activity, scenes: TTAdConstant.RitScenes, scenesName: String) {}
}

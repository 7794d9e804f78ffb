/*
 * Opens a screen that, once its view is set up, requests one vertical reward video ad and shows it
 * as soon as the ad object arrives. start launches it from any activity. The listener only logs
 * load failures and cache events.
 */
package com.norralio.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil

import android.app.Activity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.norralio.video.R

class RewardAdAct : BaseActivity() {
    override val layoutId: Int get() {
        return R.layout.act_reward_ad
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, RewardAdAct::class.java))
        }
    }

    private var mIsLoaded = false
    override fun initView() {
        // The ad loader is created with this activity as its context.
        val mTTAdNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(this@RewardAdAct)
        val adSlot = AdSlot.Builder()
                .setCodeId("946608077")
                .setUserID("tag123")
                .setOrientation(TTAdConstant.VERTICAL)
                .build()
        mTTAdNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            // Failures are only logged; the screen stays open and nothing retries.
            override fun onError(code: Int, msg: String?) {
                YLog.d("rewardAd load error code:" + code + "  msg:" + msg)
            }

            override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd?) {
                // The ad is shown on load without waiting for onRewardVideoCached; the safe call
                // skips a null ad.
                ttRewardVideoAd?.showRewardVideoAd(this@RewardAdAct, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
            }

            override fun onRewardVideoCached() {
                mIsLoaded = true
                YLog.d("onRewardVideoCached")
            }
        })
    }
}

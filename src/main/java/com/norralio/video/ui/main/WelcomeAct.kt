/*
 * Entry screen that holds the app behind a one-time agreement consent before opening MainActivity.
 * When AppBiz.isFirstAgreement is set, it builds a styled message with two clickable titles that
 * open web pages, then shows it in a dialog the user cannot cancel once the splash container has
 * run its posted task. Agreeing clears the flag, starts the SDKs, opens MainActivity and finishes
 * this screen; refusing ends the process. Without the flag it goes straight to MainActivity. A
 * splash-ad loader can place an ad view in the same container and move on to MainActivity when the
 * ad is skipped or its time runs out.
 */
package com.norralio.video.ui.main

import a.tlib.logger.YLog
import a.tlib.utils.RxTextTool
import a.tlib.widget.dialog.commonDialog.MsgDialog
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.gyf.immersionbar.ImmersionBar
import com.norralio.video.R
import com.norralio.video.biz.AppBiz
import com.norralio.video.consts.H5Url

class WelcomeAct : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        ImmersionBar.with(this).navigationBarColor(R.color.black).init()
        // The consent flag decides the path: true shows the dialog, false skips straight to the
        // main screen.
        if (AppBiz.isFirstAgreement)
        //用户协议的提示
        {
            // A click span is set right after each bracketed title is appended, so those titles
            // open their web pages inside the dialog text.
            val builder = RxTextTool.getBuilder("        亲爱的用户，感谢您使用有播短视频我们依据相关政策制度制定了")
                .append("《用户协议》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewAct.start(this@WelcomeAct, H5Url.USER_AGREEMENT)
                    }
                })
                .append("和").append("《隐私政策》")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewAct.start(this@WelcomeAct, H5Url.USER_PRIVACY)
                    }
                }).append("，请您在点击同意之前仔细阅读并充分理解相关条款。\n本政策将帮助您了解以下内容：\n" +
                        "   一、如何使用和搜集用户信息 \n" +
                        "   二、权限获取详细说明 \n" +
                        "   三、信息存储等")
                .create()
            // Posting to the container runs the dialog after onCreate has returned and the view is
            // in place, instead of while the layout is still being set up.
            findViewById<RelativeLayout>(R.id.mSplashContainer).post {
                try {
                    MsgDialog.init(supportFragmentManager)
                        .setTitle("用户协议和隐私政策")
                        .setMsg(builder)
                        .setLeft("不同意并退出") { System.exit(0) }
                        .setRight(
                            "同意并继续"
                        ) {
                            // The flag is cleared before the SDKs start, so a later onCreate takes
                            // the else branch and the dialog is not shown again.
                            AppBiz.isFirstAgreement = false
                            AppBiz.initAllSdk()
                            MainActivity.start(this)
                            // Finishing keeps this screen off the back stack, so Back from
                            // MainActivity does not return here.
                            finish()

                        }
                        .setCancelableAll(false)
                        .show()
                } catch (e: Exception) {

                }

            }
        } else {
            MainActivity.start(this)
            finish()
        }
    }


    private fun loadSplashAd() {

        // The ad slot asks for a 1080 by 1920 image; the trailing 1000 in the load call is the
        // timeout passed to the SDK.
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        val adSlot = AdSlot.Builder()
            .setCodeId("887503371") //广告位id
            .setImageAcceptedSize(1080, 1920) //图片宽高
            .build()
        mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            // Load errors and timeouts are only logged; no navigation happens on these two paths.
            override fun onError(code: Int, message: String?) {
                YLog.d("splash load error code:${code},msg:$message")
            }

            override fun onTimeout() {
                YLog.d("splash load time out")
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                if (ad == null) {
                    return
                }
                YLog.d("splash load success")
                val splashView = ad.splashView
                // The ad view is shown only while the container exists and the activity is not
                // finishing; otherwise the user goes straight to MainActivity.
                if (findViewById<RelativeLayout>(R.id.mSplashContainer) != null &&
                    !isFinishing
                ) {
                    findViewById<RelativeLayout>(R.id.mSplashContainer).removeAllViews()
                    findViewById<RelativeLayout>(R.id.mSplashContainer).addView(splashView)
                } else {
                    MainActivity.start(this@WelcomeAct)
                    finish()
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        YLog.d("splash ad click")
                    }

                    override fun onAdShow(view: View, type: Int) {
                        YLog.d("splash ad show")
                    }

                    // Skipping and reaching the ad's time limit both end the same way: open
                    // MainActivity, then finish.
                    override fun onAdSkip() {
                        YLog.d("splash ad skip")
                        MainActivity.start(this@WelcomeAct)
                        finish()
                    }

                    override fun onAdTimeOver() {
                        YLog.d("splash ad time over")
                        MainActivity.start(this@WelcomeAct)
                        finish()
                    }
                })
            }
        }, 1000)
    }
}

/*
 * Runs the carrier one-key login through the ShanYan SDK. start or startWithRedBag sets the shared
 * hasRedBag flag, installs the page layout from getUiConfig and then opens the auth page. If the
 * page does not open, the SMS login screen opens instead. A one-key token is traded for a session
 * via newApi.oneLogin, the user is saved, and getUserInfo then posts refresh events before
 * MainActivity starts. WeChat login from the same page finishes through a "wx_author" event that
 * is observed once per activity, with the same save-then-fetch order.
 */
package com.norralio.video.biz

import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.getDrawable
import a.tlib.utils.getcolor
import a.tlib.utils.gson.GsonUtil
import a.tlib.utils.retrofit.normalSub
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.consts.H5Url
import com.norralio.video.ui.main.MainActivity
import com.norralio.video.ui.user.act.BindingPhoneNoAct
import com.norralio.video.ui.user.act.PasswordLoginAct
import com.norralio.video.ui.user.act.PhoneLoginAct
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.WeakHashMap

/**
 *  Description: 闪验一键登陆
 *
 */

object OneLoginBiz {


    /**
     * Set by startWithRedBag and cleared by start(); passed on to the SMS login screen.
     */
    var hasRedBag = false
    /**
     * The same SDK instance is used for every login; oneKeyLogin gives it a new theme before each
     * openLoginAuth so the page shows the latest layout.
     */
    var oneKeyLoginManager: OneKeyLoginManager = OneKeyLoginManager.getInstance()
    /**
     * Resets the flag so a value left by an earlier startWithRedBag call does not reach the
     * fallback screen.
     */
    fun start(act: FragmentActivity) {
        YLog.d("start oneloginbiz")
        hasRedBag = false
        oneKeyLogin(act)
    }

    fun startWithRedBag(act: FragmentActivity, hasRedBag: Boolean) {
        // The parameter hides the property, so the property has to be written through this.
        this.hasRedBag = hasRedBag
        oneKeyLogin(act)
    }

    private fun oneKeyLogin(act: FragmentActivity) {
        YLog.d("create one login")
        // The config is rebuilt on each call, so the custom views and the WeChat observer belong
        // to the activity passed in this time.
        oneKeyLoginManager.setAuthThemeConfig(getUiConfig(act))
        // The first listener reports whether the auth page opened, and the second reports the
        // result of the login tap.
        oneKeyLoginManager.openLoginAuth(true, object : OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(i: Int, s: String?) {
                YLog.d("预取号code=$i" + "result=$s")
                // Only 1000 counts as opened. Any other code, for example a failed pre-fetch,
                // falls back to PhoneLoginAct. hasRedBag is read when the callback runs, not when
                // login started.
                if (i != 1000) {
                    var intent = Intent(act, PhoneLoginAct::class.java)
                    intent.putExtra("hasRedBag", hasRedBag)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    act.startActivity(intent)
                }
            }

        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(i: Int, result: String?) {
                YLog.d("预取号code=$i")
                // result must not be null here, because !! throws on null. The JSON is parsed into
                // a loose map so the token can be read by key.
                val map = GsonUtil.toMap<Any?>(result!!)
                val token = map["token"] as String?
                token?.let {
                    newApi.oneLogin(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .normalSub({
                            // The session is stored first, and only then is the user profile
                            // fetched as a second request.
                            UserBiz.saveUserInfo(it.data!!)

                            newApi.getUserInfo()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .normalSub({
                                    LiveEventBus.get<Any?>("mine_refresh").post(null)
                                    LiveEventBus.get<Any?>("day_active").post(null)
                                    // Sends the profile's is_auth value, or null when the response
                                    // has no data.
                                    LiveEventBus.get<Any?>("load_watch_progress").post(it.data?.is_auth)
                                    // The refresh events above are posted even when data is null,
                                    // but navigation only happens when data is present.
                                    if (it.data != null) {
                                        MainActivity.start(act)
                                    }
                                })
                        })
                }
            }

        })
    }


    /** The activities whose WeChat login observer is registered, one each. */
    private val wxObservedActs = Collections.newSetFromMap(WeakHashMap<FragmentActivity, Boolean>())

    /**
     * Builds the auth page layout. As a side effect, the first call for an activity also registers
     * the WeChat login observer, tied to that activity's lifecycle.
     */
    private fun getUiConfig(context: FragmentActivity): ShanYanUIConfig {
        // Inflated with no parent, so its placement comes only from boxParamsTo below.
        val otherLoginView =
            LayoutInflater.from(context).inflate(R.layout.layout_onelogin_other, null)
        // Taken when the config is built. The SMS and password buttons open their screens from
        // this activity, not from the context argument.
        val topActivity = ActStackManager.getTopActivity()
        otherLoginView.findViewById<View>(R.id.tv_msg).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Unlike the fallback in oneKeyLogin, this path does not pass hasRedBag.
                var intent = Intent(topActivity, PhoneLoginAct::class.java)
                topActivity.startActivity(intent)
            }
        })

        otherLoginView.findViewById<View>(R.id.tv_wx).setOnClickListener {
            // Starts WeChat authorization. The result comes back later as the "wx_author" event
            // handled below.
            ShareBiz.wxAuthor()
        }

        otherLoginView.findViewById<View>(R.id.tv_password).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(topActivity, PasswordLoginAct::class.java)
                topActivity.startActivity(intent)
            }
        })
        // Observers live until the context is destroyed, so a later start on the same activity
        // adds none: one wx_author event logs in once.
        if (wxObservedActs.add(context)) LiveEventBus
            .get("wx_author",Map::class.java)
            .observe(context, object : Observer<Map<*, *>> {
                override fun onChanged(map: Map<*, *>?) {
                    // The event map is cast without a check. The same map is sent as the login
                    // parameters and reused for phone binding.
                    val params = map as MutableMap<String, Any>
                    newApi.wxLogin(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .normalSub(
                            {
                                // Same save-then-fetch order as the one-key path, except that
                                // navigation uses the context that registered the observer.
                                UserBiz.saveUserInfo(it.data!!)

                                newApi.getUserInfo()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .normalSub({
                                        LiveEventBus.get<Any?>("mine_refresh").post(null)
                                        LiveEventBus.get<Any?>("day_active").post(null)
                                        LiveEventBus.get<Any?>("load_watch_progress").post(it.data?.is_auth)
                                        if (it.data != null) {
                                            MainActivity.start(context)
                                        }
                                    })
                            },
                            {
                                // code 600: the WeChat account still needs a bound phone number
                                if (it != null && it.code == 600) {
                                    BindingPhoneNoAct.start(context, params)
                                }
                            },
                            null,
                            null,
                            null,
                            null,
                            false
                        )
                }

            });
        // Places the alternative-login row at the bottom center, 80 dp above the bottom edge once
        // dp2px converts it to pixels.
        val boxParamsTo = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        boxParamsTo.setMargins(0, 0, 0, AutoSizeUtil.dp2px(80f))
        boxParamsTo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        boxParamsTo.addRule(RelativeLayout.CENTER_HORIZONTAL)
        otherLoginView!!.layoutParams = boxParamsTo

        val customViewTo = LayoutInflater.from(context).inflate(R.layout.layout_logo_tv, null)
        // These texts replace whatever the layouts hold, because they are set after inflation.
        customViewTo.findViewById<TextView>(R.id.tv_title).text = "请登录"
        customViewTo.findViewById<TextView>(R.id.tv_welcome).text = "欢迎来到有播短视频"
        otherLoginView.findViewById<TextView>(R.id.tv_msg).text = "短信验证"
        // Full width with its height taken from its content.
        val customViewBlak = LayoutInflater.from(context).inflate(R.layout.layout_onelogin_blak, null)
        val boxParamsBlak = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        customViewBlak.layoutParams = boxParamsBlak

        // The vertical offsets stack the slogan (150), the phone number (186) and the login button
        // (280). The privacy line sits 20 above the bottom and links the user agreement URL.
        return ShanYanUIConfig.Builder()
            .setNavColor(Color.WHITE)
            .setNavText("")
            .setNavTextColor(0xff080808.toInt())
            .setAuthNavHidden(false)
            .setAuthNavTransparent(true)
            .setAuthBGImgPath(getDrawable(R.drawable.ic_onelogin_bg))
            .setLogoHidden(true)
            .setNumberColor(getcolor(R.color.color_f3))
           .setNumFieldOffsetY(186)
           .setNumberSize(30)
            .setLogBtnTextColor(getcolor(R.color.mainColor_blak))
            .setLogBtnImgPath(getDrawable(R.drawable.bg_onelogin_btn))
            .setLogBtnOffsetY(280)
            .setAppPrivacyOne("有播短视频用户服务协议", H5Url.USER_AGREEMENT)
            .setAppPrivacyColor(getcolor(R.color.color_f6),getcolor(R.color.mainColor))
            .setPrivacyOffsetBottomY(20)
            .setUncheckedImgPath(getDrawable(R.drawable.ic_login_no_check))
            .setCheckedImgPath(getDrawable(R.drawable.ic_login_ok_check))
            .setPrivacyState(false)
            .setSloganTextColor(getcolor(R.color.color_f3))
            .setSloganOffsetY(150)
            .setShanYanSloganHidden(true)
            .addCustomView(
                customViewBlak,
                true,
                true,
                null
            )
            .addCustomView(
                customViewTo,
                false,
                false,
                null
            )
            .addCustomView(
                otherLoginView,
                true,
                false,
                null
            )
            .apply {
                setLogBtnText("一键登录")
            }
            .build()
    }
}

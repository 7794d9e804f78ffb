/*
 * Stand-in for ShanYan's one-key login. The carrier is not asked: the number of this device is a
 * setting (phone, from the system property shanyan.phone). The auth page is a full-screen dialog
 * over the activity that built the config's custom views; it shows the masked number, the app's
 * custom views and the login button, which answers {"token":"phone:<number>"}.
 */
package com.chuanglan.shanyan_sdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import org.json.JSONObject

/**
 * Unlike the real SDK, which opens its own auth activity, this page needs an activity reached
 * through the first custom view in the config. That config must be passed to setAuthThemeConfig
 * before openLoginAuth. Without it, or with no custom views, openLoginAuth reports 1023 and shows
 * nothing. Either way, getPhoneInfo answers only from the phone setting.
 */
class OneKeyLoginManager private constructor() {

    /** This device's phone number; empty when it has none. */
    var phone: String = System.getProperty("shanyan.phone", "")

    private var config: ShanYanUIConfig? = null

    fun getPhoneInfo(listener: GetPhoneInfoListener) {
        if (phone.isEmpty()) listener.getPhoneInfoStatus(NO_NUMBER, message("no phone number"))
        else listener.getPhoneInfoStatus(1022, message("ok"))
    }

    fun setAuthThemeConfig(config: ShanYanUIConfig) {
        this.config = config
    }

    /** isFinish: the page closes once the login button has answered. */
    fun openLoginAuth(isFinish: Boolean, openListener: OpenLoginAuthListener, loginListener: OneKeyLoginListener) {
        val config = config ?: ShanYanUIConfig.Builder().build()
        val activity = config.customViews.firstOrNull()?.view?.context?.let { activityOf(it) }
        if (phone.isEmpty() || activity == null) {
            openListener.getOpenLoginAuthStatus(NO_NUMBER, message("no phone number"))
            return
        }
        val dialog = Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        val dp = activity.resources.displayMetrics.density
        val page = RelativeLayout(activity)
        if (config.authBG != null) page.background = config.authBG else page.setBackgroundColor(Color.WHITE)
        if (!config.authNavHidden) {
            page.addView(TextView(activity).apply {
                text = config.navText
                setTextColor(config.navTextColor)
                gravity = Gravity.CENTER
                if (!config.authNavTransparent) setBackgroundColor(config.navColor)
            }, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * dp).toInt()))
        }
        for (custom in config.customViews) {
            (custom.view.parent as? ViewGroup)?.removeView(custom.view)
            page.addView(custom.view)
            if (custom.isFinish || custom.listener != null) {
                custom.view.setOnClickListener {
                    custom.listener?.onClick(activity, it)
                    if (custom.isFinish) dialog.dismiss()
                }
            }
        }
        page.addView(TextView(activity).apply {
            text = phone.replaceRange(3, 7, "****")
            setTextColor(config.numberColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, config.numberSize.toFloat())
        }, centred(config.numFieldOffsetY * dp))
        page.addView(TextView(activity).apply {
            text = config.logBtnText
            gravity = Gravity.CENTER
            setTextColor(config.logBtnTextColor)
            if (config.logBtnImg != null) background = config.logBtnImg else setBackgroundColor(0xFF2196F3.toInt())
            setPadding((48 * dp).toInt(), (12 * dp).toInt(), (48 * dp).toInt(), (12 * dp).toInt())
            setOnClickListener {
                loginListener.getOneKeyLoginStatus(1000, JSONObject().put("token", "phone:$phone").toString())
                if (isFinish) dialog.dismiss()
            }
        }, centred(config.logBtnOffsetY * dp))
        dialog.setContentView(page)
        dialog.setOnCancelListener { loginListener.getOneKeyLoginStatus(1011, message("用户取消")) }
        dialog.show()
        openListener.getOpenLoginAuthStatus(1000, message("ok"))
    }

    private fun centred(top: Float) = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        addRule(RelativeLayout.CENTER_HORIZONTAL)
        topMargin = top.toInt()
    }

    private fun activityOf(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> activityOf(context.baseContext)
        else -> null
    }

    private fun message(text: String) = JSONObject().put("message", text).toString()

    companion object {
        private const val NO_NUMBER = 1023
        private val instance = OneKeyLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

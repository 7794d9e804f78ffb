/*
 * Wraps the Tencent IM SDK and TUIKit: configuring and starting the UI kit, enabling offline push,
 * logging in, joining and leaving groups, formatting unread badges, and shutting the kit down.
 * Login is two steps: a backend request returns the IM account, which is stored through UserBiz,
 * and then TUIKit.login runs with the stored user id and signature. If the backend answers with
 * the logged-in-elsewhere code, a dialog lets the user retry as a forced login or clear the local
 * user info. The shared flag logoutDiaShowing is true only while that dialog is open.
 */
package com.norralio.video.biz

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.gone
import a.tlib.utils.show
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.commonDialog.MsgDialog

import android.content.Context
import android.util.Log
import android.widget.TextView

import com.tencent.bugly.crashreport.CrashReport
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig
import com.tencent.qcloud.tim.uikit.config.GeneralConfig
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs
import com.norralio.video.api.liveApi
import com.norralio.video.consts.SDKKeyConfig

object IMBiz {

    val TAG = "IMBiz"

    /**
     * Set to true when the conflict dialog opens, and set back to false by either of its buttons.
     */
    var logoutDiaShowing = false
    /**
     * Backend error code compared in the login failure handler to decide whether to show the
     * continue-login dialog.
     */
    val IM_LOGGED_IN_ELSEWHERE = 321735

    //im端客服的名字
    var serviceName = "客服"


    @JvmStatic
    fun initTxImUI(context: Context) {
        val configs = TUIKit.getConfigs()
        // The SDK config gets the same app id that is passed to TUIKit.init below.
        configs.sdkConfig = TIMSdkConfig(SDKKeyConfig.TX_SDK_APP_ID)
        configs.customFaceConfig = CustomFaceConfig()
        configs.generalConfig = GeneralConfig()
        TUIKit.init(context, SDKKeyConfig.TX_SDK_APP_ID, configs)
    }

    @JvmStatic
    fun setOfflinePushSettings() {
        val settings = TIMOfflinePushSettings()
        //离线推送开关
        settings.isEnabled = true
        TIMManager.getInstance().setOfflinePushSettings(settings)
    }

    @JvmStatic
    fun loginIM(activity: BaseActivity, isForce: Boolean, success: (() -> Unit)? = null) {

        // Returns without calling success when no app user is signed in.
        if (UserBiz.notLogin) {
            return
        }

        CrashReport.setUserId(UserBiz.phone)
        // isForce becomes the request parameter 1 or 0, and the dialog's continue button retries
        // with 1.
        bindMain(liveApi.loginIM(if (isForce) 1 else 0), activity)
            .normalSub({
                UserBiz.setIMAccount(it.data)

                // If either value is still empty after storing the account, the TUIKit login is
                // skipped silently and success is never called.
                if (UserBiz.userId.isNotEmpty() && UserBiz.TXIMUsersig.isNotEmpty()) {
                    TUIKit.login(UserBiz.userId, UserBiz.TXIMUsersig, object : IUIKitCallBack {
                        override fun onSuccess(data: Any?) {
                            YLog.t(TAG).d("IM登录成功")
                            success?.invoke()
                        }

                        // IM login failures are only logged, and success is not called.
                        override fun onError(module: String?, errCode: Int, errMsg: String?) {
                            YLog.t(TAG).d("$module$errCode$errMsg")
                        }
                    })
                }

            }, {
                YLog.t(TAG).d(it)
                // Backend errors with any other code are only logged.
                if (it != null && it.code == IM_LOGGED_IN_ELSEWHERE) {
                    logoutDiaShowing = true
                    MsgDialog.init(activity.supportFragmentManager)
                        .setCancelableAll()
                        .setTitle("温馨提示")
                        .setMsg(it.message!!)
                        .setRight("继续登录") {
                            logoutDiaShowing = false
                            // Retries recursively as a forced login with the same success
                            // callback.
                            loginIM(activity, true, success)
                        }
                        .setLeft("取消") {
                            logoutDiaShowing = false
                            // Cancelling drops the stored user info instead of logging in.
                            UserBiz.cleanUserInfo()
                        }
                        .show()
                }

            })

    }


    @JvmStatic
    fun joinGroup(groupID: String) {
        // Sends a fixed application reason, and both results are only logged.
        TIMGroupManager.getInstance().applyJoinGroup(groupID, "some reason", object : TIMCallBack {
            override fun onSuccess() {
                //加群申请成功
                Log.d(TAG, "joinGrouponSuccess")
            }

            override fun onError(code: Int, desc: String) {
                Log.d(TAG, "$code$desc")
            }
        })
    }

    @JvmStatic
    fun outGroup(groupID: String) {

        // Both callbacks are empty, so the result of quitting is ignored.
        TIMGroupManager.getInstance().quitGroup(groupID, object : TIMCallBack {
            override fun onSuccess() {}
            override fun onError(code: Int, desc: String?) {}
        });
    }

    @JvmStatic
    fun handlerMsgCount(view: TextView, count: Int) {
        // Shows the badge first, so only a count of 0 leaves it hidden; for example, 150 displays
        // "99+" and 5 displays "5".
        view.show()
        if (count == 0) {
            view.gone()
        } else if (count > 99) {
            view.text = "99+"
        } else {
            view.text = count.toString()
        }
    }


    @JvmStatic
    fun logoutIM() {
        TUIKit.unInit()
    }
}

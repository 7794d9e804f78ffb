/*
 * Stand-in for TUIKit (Tencent IM UI). The IM cloud is not rebuilt: init keeps the app id, login
 * checks the userSig that the replacement backend issued (server.UserSig) and records the user in
 * TIMManager, unInit logs out.
 */
package com.tencent.qcloud.tim.uikit

import android.content.Context
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs

object TUIKit {
    private const val MODULE = "TUIKit"
    private val configs = TUIKitConfigs()
    private var sdkAppId = 0

    @JvmStatic
    fun getConfigs() = configs

    @JvmStatic
    fun init(context: Context, sdkAppId: Int, configs: TUIKitConfigs) {
        this.sdkAppId = sdkAppId
    }

    @JvmStatic
    fun login(userId: String, userSig: String, callback: IUIKitCallBack) {
        when {
            sdkAppId == 0 -> callback.onError(MODULE, 6013, "sdk not init")
            !server.UserSig.check(sdkAppId, userId, userSig) -> callback.onError(MODULE, 70003, "userSig invalid")
            else -> {
                TIMManager.getInstance().loginUser = userId
                callback.onSuccess(null)
            }
        }
    }

    @JvmStatic
    fun unInit() {
        TIMManager.getInstance().loginUser = null
        sdkAppId = 0
    }
}

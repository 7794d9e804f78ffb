/*
 * Stand-in for TUIKit's IUIKitCallBack: the result of a TUIKit call.
 */
package com.tencent.qcloud.tim.uikit.base

interface IUIKitCallBack {
    fun onSuccess(data: Any?)

    fun onError(module: String?, errCode: Int, errMsg: String?)
}

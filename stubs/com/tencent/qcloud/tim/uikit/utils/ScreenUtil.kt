/*
 * Stand-in for TUIKit's ScreenUtil: the screen size in pixels.
 */
package com.tencent.qcloud.tim.uikit.utils

import android.content.Context

object ScreenUtil {
    @JvmStatic
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}

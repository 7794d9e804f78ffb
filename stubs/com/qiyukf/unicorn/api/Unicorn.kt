/*
 * Stand-in for QiYu (Unicorn) customer service. The service is a cloud chat that is not rebuilt:
 * init, setUserInfo and opening the service page do nothing.
 */
package com.qiyukf.unicorn.api

import android.content.Context

object Unicorn {
    @JvmStatic
    fun init(context: Context, appKey: String, options: YSFOptions, imageLoader: UnicornImageLoader) {}

    @JvmStatic
    fun setUserInfo(userInfo: YSFUserInfo) {}

    @JvmStatic
    fun openServiceActivity(context: Context, title: String, source: ConsultSource) {}
}

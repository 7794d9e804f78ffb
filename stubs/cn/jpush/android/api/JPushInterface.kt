/*
 * Stand-in for JPush's JPushInterface. Push is a cloud service that is not rebuilt: the launcher
 * badge number is kept here and shown nowhere.
 */
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    var badgeNumber = 0
        private set

    @JvmStatic
    fun setBadgeNumber(context: Context?, number: Int) {
        badgeNumber = number
    }
}

/*
 * Stand-in for UGCKit's DateTimeUtil: a duration in seconds as "mm:ss", or "h:mm:ss" from an hour.
 */
package com.tencent.qcloud.ugckit.utils

object DateTimeUtil {
    @JvmStatic
    fun formattedTime(second: Long): String {
        val h = second / 3600
        val m = second % 3600 / 60
        val s = second % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }
}

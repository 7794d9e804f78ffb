package com.norralio.video.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * How long ago a time was, as the comment and message lists show it.
 */
object TimeAgeUtil {
    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    fun format(millis: Long): String {
        val ago = System.currentTimeMillis() - millis
        return when {
            ago < MINUTE -> "刚刚"
            ago < HOUR -> "${ago / MINUTE}分钟前"
            ago < DAY -> "${ago / HOUR}小时前"
            ago < 7 * DAY -> "${ago / DAY}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))
        }
    }
}

package a.tlib.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** Formats [millis] (milliseconds since the epoch) in the default time zone. */
    fun dateSimpleFormat(millis: Long, pattern: String = DEFAULT_PATTERN): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    fun getCurrentTime(): String = dateSimpleFormat(System.currentTimeMillis())
}

package a.tlib.logger

import android.util.Log

/**
 * Logcat output under the tag "YLog", or under the tag given to [t].
 */
object YLog {
    private const val TAG = "YLog"

    fun d(msg: Any?) {
        t(TAG).d(msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun t(tag: String): Printer = Printer(tag)

    class Printer(private val tag: String) {
        fun d(msg: Any?) {
            Log.d(tag, msg.toString())
        }
    }
}

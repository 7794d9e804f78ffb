/*
 * Reads extras from the Activity's starting intent, falling back to a default so string and list
 * results are never null.
 */
package a.tlib.utils

import android.app.Activity
import android.content.Intent

fun Activity.getBooleanExtra(key: String, defaultValue: Boolean = false): Boolean {
    return intent.getBooleanExtra(key, defaultValue)
}

fun Activity.getStringExtra(key: String, default: String = ""): String {
    return intent.getStringExtra(key) ?: default
}

fun Activity.getLongExtra(key: String, defaultValue: Long = 0L): Long {
    return intent.getLongExtra(key, defaultValue)
}

fun Activity.getDoubleExtra(key: String, defaultValue: Double = 0.0): Double {
    return intent.getDoubleExtra(key, defaultValue)
}

fun Activity.getIntExtra(key: String, defaultValue: Int = 0): Int {
    return intent.getIntExtra(key, defaultValue)
}

@Suppress("UNCHECKED_CAST")
fun <T> Activity.getSerializableExtra(key: String): T? {
    // T is erased, so this cast checks nothing; a wrong type fails later where the caller uses the
    // result.
    return intent.getSerializableExtra(key) as? T
}

@Suppress("UNCHECKED_CAST")
fun <T> Activity.getListExtra(key: String): MutableList<T> {
    val extra = intent.getSerializableExtra(key)
    // A missing key yields a new empty list; a non-List extra throws ClassCastException.
    return if (extra != null) extra as MutableList<T> else mutableListOf()
}

fun Activity.startAct(intent: Intent) {
    startActivity(intent)
}

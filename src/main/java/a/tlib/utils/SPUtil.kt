package a.tlib.utils

import a.tlib.LibApp
import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private const val SP_NAME = "tlib_sp"

private fun prefs(): SharedPreferences = LibApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

/** The app's preferences file, read and written by key. */
class SpStore(private val prefs: SharedPreferences) {
    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}

val sp: SpStore
    get() = SpStore(prefs())

/**
 * A property kept in the app's preferences file under [key], or under the property's own name
 * when [key] is "". T is String, Boolean, Int, Long or Float; [default] is read until a value is
 * set.
 */
class SPUtil<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val name = key.ifEmpty { property.name }
        val prefs = prefs()
        return when (default) {
            is String -> prefs.getString(name, default)
            is Boolean -> prefs.getBoolean(name, default)
            is Int -> prefs.getInt(name, default)
            is Long -> prefs.getLong(name, default)
            is Float -> prefs.getFloat(name, default)
            else -> throw IllegalArgumentException("SPUtil cannot keep ${property.name}: unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val name = key.ifEmpty { property.name }
        val editor = prefs().edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Int -> editor.putInt(name, value)
            is Long -> editor.putLong(name, value)
            is Float -> editor.putFloat(name, value)
            else -> throw IllegalArgumentException("SPUtil cannot keep ${property.name}: unsupported type")
        }
        editor.apply()
    }
}

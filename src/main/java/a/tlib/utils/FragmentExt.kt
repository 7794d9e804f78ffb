/*
 * Typed reads of a fragment's arguments that fall back to a default when there are none.
 */
package a.tlib.utils

import androidx.fragment.app.Fragment

fun Fragment.getIntArgument(key: String, default: Int = 0): Int = arguments?.getInt(key, default) ?: default

/** "" when the argument is missing. */
fun Fragment.getStringArgument(key: String): String = arguments?.getString(key) ?: ""

fun Fragment.getBooleanArgument(key: String): Boolean = arguments?.getBoolean(key) ?: false

/**
 * T is not checked at run time; null when the key is missing.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Fragment.getSerializableArgument(key: String): T? = arguments?.getSerializable(key) as? T

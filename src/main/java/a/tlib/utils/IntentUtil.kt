/*
 * Builds intents and fills bundles from key-value pairs: createIntent and
 * internalStartActivityForResult both go through fillBundleArguments, which picks a typed Bundle
 * setter for each value and throws IllegalArgumentException on any other type.
 */
package a.tlib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Intents and argument bundles from key-value pairs. A value may be null, a String, Int, Long,
 * Float, Double or Boolean, or any Serializable or Parcelable (beans, lists, maps).
 */
object IntentUtil {

    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        // With no params the intent gets no extras bundle at all.
        if (params.isNotEmpty()) intent.putExtras(fillBundleArguments(Bundle(), params))
        return intent
    }

    /**
     * Without its own JVM name this vararg overload would clash with the array one, since both
     * compile to the same array parameter.
     */
    @JvmName("createIntentOf")
    fun createIntent(ctx: Context, clazz: Class<*>, vararg params: Pair<String, Any?>): Intent {
        return createIntent(ctx, clazz, params)
    }

    fun fillBundleArguments(bundle: Bundle, params: Array<out Pair<String, Any?>>): Bundle {
        for ((key, value) in params) {
            // Each pair takes the first matching branch, so Strings and boxed numbers, though
            // Serializable, get their typed setter, and a value that is both Serializable and
            // Parcelable goes in as Serializable.
            when (value) {
                // A null value still adds the key, holding null.
                null -> bundle.putSerializable(key, null)
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                else -> throw IllegalArgumentException("Extra \"$key\" has an unsupported type ${value.javaClass.name}")
            }
        }
        return bundle
    }

    /**
     * Same clash as createIntentOf.
     */
    @JvmName("fillBundleArgumentsOf")
    fun fillBundleArguments(bundle: Bundle, vararg params: Pair<String, Any?>): Bundle {
        return fillBundleArguments(bundle, params)
    }

    /** Starts [activity] for a result; [animate] false opens it without a transition. */
    fun internalStartActivityForResult(
        act: Activity,
        activity: Class<out Activity>,
        requestCode: Int,
        params: Array<out Pair<String, Any?>>,
        animate: Boolean
    ) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
        // Setting the transition right after starting replaces the pending one with none.
        if (!animate) act.overridePendingTransition(0, 0)
    }
}

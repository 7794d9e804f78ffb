/*
 * Resource lookups through LibApp.app; LibApp.onCreate must have run first.
 */
package a.tlib.utils

import a.tlib.LibApp
import android.graphics.drawable.Drawable
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun getcolor(@ColorRes id: Int): Int = ContextCompat.getColor(LibApp.app, id)

/**
 * Throws NullPointerException if ContextCompat returns no drawable.
 */
fun getDrawable(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(LibApp.app, id)!!

fun getArrayInt(@ArrayRes id: Int): IntArray = LibApp.app.resources.getIntArray(id)

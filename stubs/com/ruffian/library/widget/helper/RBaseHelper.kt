/*
 * Stand-in for RWidgetHelper's view helpers (com.ruffian.library.widget.helper), which no registry
 * serves: the gradient background and the selected right icon that the app sets.
 */
package com.ruffian.library.widget.helper

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.ruffian.library.widget.RTextView

open class RBaseHelper(private val view: View) {
    var gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM

    /** Paints the view's background as a gradient of these colours along gradientOrientation. */
    fun setBackgroundColorNormalArray(colors: IntArray) {
        view.background = GradientDrawable(gradientOrientation, colors)
    }
}

class RTextViewHelper(private val view: RTextView) : RBaseHelper(view) {
    /** The right icon shown while the text view is selected. */
    fun setIconSelectedRight(icon: Drawable?) {
        view.iconSelectedRight = icon
        view.updateIcon()
    }
}

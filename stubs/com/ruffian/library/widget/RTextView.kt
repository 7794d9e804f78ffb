/*
 * Stand-in for RWidgetHelper's RTextView (com.ruffian.library.widget), which no registry serves: a
 * TextView whose helper can give it a right icon for the selected state.
 */
package com.ruffian.library.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import com.ruffian.library.widget.helper.RTextViewHelper

open class RTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    val helper = RTextViewHelper(this)
    internal var iconSelectedRight: Drawable? = null

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        updateIcon()
    }

    /** Shows the selected right icon while selected, none otherwise; untouched until one is set. */
    internal fun updateIcon() {
        val icon = iconSelectedRight ?: return
        val d = compoundDrawables
        setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], if (isSelected) icon else null, d[3])
    }
}

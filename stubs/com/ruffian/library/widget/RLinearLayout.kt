/*
 * Stand-in for RWidgetHelper's RLinearLayout (com.ruffian.library.widget), which no registry
 * serves: a LinearLayout with the helper that paints its background.
 */
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ruffian.library.widget.helper.RBaseHelper

open class RLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val helper = RBaseHelper(this)
}

/*
 * Stand-in for RWidgetHelper's RCheckBox (com.ruffian.library.widget), which no registry serves: a plain
 * CheckBox.
 */
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

open class RCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CheckBox(context, attrs)

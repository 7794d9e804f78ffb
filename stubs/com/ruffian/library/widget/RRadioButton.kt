/*
 * Stand-in for RWidgetHelper's RRadioButton (com.ruffian.library.widget), which no registry serves: a plain
 * RadioButton.
 */
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

open class RRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioButton(context, attrs)

/*
 * Stand-in for RWidgetHelper's REditText (com.ruffian.library.widget), which no registry serves: a plain
 * EditText.
 */
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

open class REditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs)

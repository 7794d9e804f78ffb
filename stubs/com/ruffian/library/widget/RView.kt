/*
 * Stand-in for RWidgetHelper's RView (com.ruffian.library.widget), which no registry serves: a plain
 * View.
 */
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class RView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)

/*
 * A Checkable view drawn as a pill-shaped track with a white knob. A click calls toggle, which
 * goes through setChecked. setChecked stores the state, redraws and notifies the listener only
 * when the value really changes.
 */
package com.norralio.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/**
 * An on/off switch: a tap toggles it and the listener gets the new state.
 */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), Checkable {
    private var checked = false
    private var listener: ((Boolean) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        setOnClickListener { toggle() }
    }

    fun setOnCheckedChangeListener(listener: (isChecked: Boolean) -> Unit) {
        this.listener = listener
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // Repeating the current value neither redraws nor notifies, so calling setChecked(true)
        // twice notifies once.
        if (this.checked == checked) return
        this.checked = checked
        invalidate()
        // The listener also fires for changes made in code, not only for taps.
        listener?.invoke(checked)
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        rect.set(0f, 0f, width.toFloat(), h)
        paint.color = if (checked) 0xFFFF3E5A.toInt() else 0xFFBBBBBB.toInt()
        // A corner radius of half the height gives the track round ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint)
        paint.color = 0xFFFFFFFF.toInt()
        // The knob sits half a height in from the chosen side, with a radius 3 px smaller. For a
        // 120 by 60 view that is checked, the centre is (90, 30) and the radius is 27.
        canvas.drawCircle(if (checked) width - h / 2 else h / 2, h / 2, h / 2 - 3, paint)
    }
}

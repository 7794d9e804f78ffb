/*
 * Stand-in for jaren's LikeView: a checkable heart, red when checked and a grey outline when not.
 * Clicking does not toggle it; its owner calls toggle().
 */
package com.jaren.lib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

class LikeView(context: Context, attrs: AttributeSet?) : View(context, attrs), Checkable {

    private var checked = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        invalidate()
    }

    override fun toggle() = setChecked(!checked)

    /** The real view animates a change; this one never animates, so it is the same as setChecked. */
    fun setCheckedWithoutAnimator(checked: Boolean) = setChecked(checked)

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val heart = Path().apply {
            moveTo(w / 2, h * 0.85f)
            cubicTo(w * 0.05f, h * 0.5f, w * 0.15f, h * 0.1f, w / 2, h * 0.3f)
            cubicTo(w * 0.85f, h * 0.1f, w * 0.95f, h * 0.5f, w / 2, h * 0.85f)
            close()
        }
        paint.style = if (checked) Paint.Style.FILL else Paint.Style.STROKE
        paint.color = if (checked) Color.RED else Color.LTGRAY
        canvas.drawPath(heart, paint)
    }
}

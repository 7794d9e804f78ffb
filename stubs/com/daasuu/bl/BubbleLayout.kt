/*
 * Stand-in for daasuu's BubbleLayout: a FrameLayout drawn as a white rounded bubble with an arrow
 * on its top edge, at arrowPosition pixels from the left.
 */
package com.daasuu.bl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

class BubbleLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val arrowSize = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var arrowPosition = arrowSize * 2

    init {
        setWillNotDraw(false)
        setPadding(paddingLeft, paddingTop + arrowSize.toInt(), paddingRight, paddingBottom)
    }

    fun setArrowPosition(arrowPosition: Float) {
        this.arrowPosition = arrowPosition
        invalidate()
    }

    /**
     * The arrow is always on the top edge and the bubble always white; the real BubbleLayout takes
     * arrow direction and colours from its attributes.
     */
    override fun onDraw(canvas: Canvas) {
        val x = arrowPosition.coerceIn(arrowSize, maxOf(arrowSize, width - arrowSize))
        canvas.drawRoundRect(RectF(0f, arrowSize, width.toFloat(), height.toFloat()), arrowSize, arrowSize, paint)
        canvas.drawPath(Path().apply {
            moveTo(x - arrowSize, arrowSize)
            lineTo(x, 0f)
            lineTo(x + arrowSize, arrowSize)
            close()
        }, paint)
    }
}

/*
 * Draws a clockwise arc from the top whose sweep is proportional to the stored seconds, up to a
 * full circle at 60.
 */
package com.norralio.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The watch task's ring: play(seconds) fills it to seconds out of 60.
 */
class VideoProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var seconds = 0f
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = 0xFFFFC53D.toInt()
    }
    private val oval = RectF()

    fun play(seconds: Float) {
        // Values are clamped, so 75 becomes 60 and -2 becomes 0.
        this.seconds = seconds.coerceIn(0f, 60f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The 3 px inset is half the 6 px stroke width, so the stroke stays inside the view.
        oval.set(3f, 3f, width - 3f, height - 3f)
        // The arc starts at -90 degrees (the top); 15 seconds sweeps 90 degrees.
        canvas.drawArc(oval, -90f, 360f * seconds / 60f, false, paint)
    }
}

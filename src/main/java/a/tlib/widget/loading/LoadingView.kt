/*
 * Animates by redrawing itself. Each onDraw paints the ring with one dot brightest, moves the
 * bright spot on by one dot and schedules the next draw after delay ms, so the animation runs for
 * as long as the view keeps being drawn.
 */
package a.tlib.widget.loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * A ring of eight dots whose bright spot steps round every [setDelay] ms, with a line of text
 * under it.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
    }
    private var delay = 100L
    private var step = 0
    private var text = ""

    fun setDelay(delay: Int) {
        this.delay = delay.toLong()
    }

    fun setLoadingText(text: String) {
        this.text = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = 14 * density
        val cx = width / 2f
        // With text, the ring moves up 12 dp so that the ring and the text sit together about the
        // centre.
        val cy = height / 2f - if (text.isEmpty()) 0f else 12 * density
        for (i in 0 until 8) {
            // k = (i + step) % 8 runs from 0 to 7, giving an alpha from 60 up to 255 in integer
            // steps. For example, k = 3 gives 60 + 585 / 7 = 143.
            dotPaint.alpha = 60 + 195 * ((i + step) % 8) / 7
            val angle = Math.toRadians(i * 45.0)
            canvas.drawCircle(cx + radius * cos(angle).toFloat(), cy + radius * sin(angle).toFloat(), 2.5f * density, dotPaint)
        }
        if (text.isNotEmpty()) canvas.drawText(text, cx, cy + radius + 24 * density, textPaint)
        step = (step + 1) % 8
        postInvalidateDelayed(delay)
    }
}

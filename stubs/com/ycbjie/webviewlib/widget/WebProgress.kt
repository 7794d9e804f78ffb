// Stand-in for ycbjie WebViewLib's WebProgress (cn.yc:WebViewLib, not served): a bar that fills
// to the page's loading progress.
package com.ycbjie.webviewlib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class WebProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.parseColor("#FFFF3E5A") }
    private var progress = 0

    /** Shows the bar filled to [newProgress] percent. */
    fun setWebProgress(newProgress: Int) {
        progress = newProgress
        visibility = VISIBLE
        invalidate()
    }

    fun hide() {
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}

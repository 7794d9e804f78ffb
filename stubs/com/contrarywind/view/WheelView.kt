/*
 * Stand-in for Android-PickerView's WheelView: a vertical wheel of text rows. Dragging moves it;
 * on release it settles on the nearest row and tells the listener that row's index. The centre
 * row is the current item.
 */
package com.contrarywind.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.interfaces.IPickerViewData
import com.contrarywind.listener.OnItemSelectedListener

class WheelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val visibleRows = 5
    /**
     * Row text is fixed at 16sp, black for the settled centre row and grey for the others; the
     * real WheelView takes its text size and colours from its layout attributes or setters.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.scaledDensity
    }
    private var cyclic = true
    private var listener: OnItemSelectedListener? = null
    private var lastY = 0f
    /** Drag distance in pixels since the current item was last settled. */
    private var offset = 0f

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            invalidate()
        }

    var currentItem = 0
        set(value) {
            field = value
            offset = 0f
            invalidate()
        }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    private val rowHeight get() = if (height > 0) height / visibleRows.toFloat() else paint.textSize * 2

    private fun count() = adapter?.getItemsCount() ?: 0

    /** The item index of a row, wrapped when cyclic, or -1 past either end. */
    private fun indexOf(row: Int): Int {
        val count = count()
        if (count == 0) return -1
        if (cyclic) return ((row % count) + count) % count
        return if (row in 0 until count) row else -1
    }

    private fun textOf(index: Int): String = when (val item = adapter?.getItem(index)) {
        is IPickerViewData -> item.getPickerViewText()
        else -> item.toString()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((paint.textSize * 2 * visibleRows).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        val shift = (offset / rowHeight).toInt()
        val fraction = offset - shift * rowHeight
        val centre = height / 2f
        for (i in -visibleRows / 2 - 1..visibleRows / 2 + 1) {
            val index = indexOf(currentItem - shift + i)
            if (index < 0) continue
            val y = centre + i * rowHeight + fraction
            paint.color = if (i == 0 && fraction == 0f) Color.BLACK else Color.GRAY
            canvas.drawText(textOf(index), width / 2f, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                invalidate()
            }
            // On release the wheel snaps at once to the nearest row and reports it; the real
            // WheelView flings and smooth-scrolls to the row before it reports.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val count = count()
                if (count == 0) return true
                // Dragging down brings earlier rows to the centre.
                var index = currentItem - Math.round(offset / rowHeight)
                index = if (cyclic) ((index % count) + count) % count else index.coerceIn(0, count - 1)
                currentItem = index
                listener?.onItemSelected(index)
            }
        }
        return true
    }
}

/*
 * Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration: a line of the given
 * colour and height (px) under each item but the last, inset by the left and right margins (px).
 */
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class HorizontalDividerItemDecoration private constructor(
    color: Int,
    private val size: Int,
    private val marginLeft: Int,
    private val marginRight: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    private fun isLast(view: View, parent: RecyclerView) =
        parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (isLast(view, parent)) 0 else size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY
            c.drawRect(
                (parent.paddingLeft + marginLeft).toFloat(), top,
                (parent.width - parent.paddingRight - marginRight).toFloat(), top + size, paint
            )
        }
    }

    class Builder(private val context: Context) {
        /**
         * Unless colorResId is called, the colour stays 0, which is fully transparent, so no line
         * shows in this stub. The library instead draws the theme's android:listDivider drawable
         * when no colour, paint or drawable is given.
         */
        private var color = 0
        private var size = 1
        private var marginLeft = 0
        private var marginRight = 0

        fun colorResId(colorId: Int) = apply { color = ContextCompat.getColor(context, colorId) }

        fun size(size: Int) = apply { this.size = size }

        fun margin(leftMargin: Int, rightMargin: Int) = apply {
            marginLeft = leftMargin
            marginRight = rightMargin
        }

        fun build() = HorizontalDividerItemDecoration(color, size, marginLeft, marginRight)
    }
}

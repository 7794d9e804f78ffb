/*
 * Stand-in for donkingliang's LabelsView: a row-wrapping group of text labels, one per data item.
 * Taps go to the click listener; with the layout attribute selectType="MULTI" a tap also toggles
 * the label's selection (the default, NONE, selects nothing).
 */
package com.donkingliang.labels

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

class LabelsView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val gap = (6 * resources.displayMetrics.density).toInt()
    private val multiSelect: Boolean
    private var data: List<Any?> = emptyList()
    private val selected = sortedSetOf<Int>()
    private var clickListener: OnLabelClickListener? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LabelsView)
        // Only MULTI gives selection here; the real view's SINGLE and SINGLE_IRREVOCABLY types act
        // like NONE in this stub.
        multiSelect = a.getInt(R.styleable.LabelsView_selectType, SELECT_NONE) == SELECT_MULTI
        a.recycle()
    }

    fun setLabels(labels: List<String>?) = setLabels(labels) { _, _, text -> text }

    /** Replaces the labels with one TextView per item, showing the provider's text. */
    fun <T> setLabels(labels: List<T>?, provider: LabelTextProvider<T>) {
        removeAllViews()
        selected.clear()
        data = labels ?: emptyList()
        labels?.forEachIndexed { position, item ->
            val label = TextView(context)
            label.text = provider.getLabelText(label, position, item)
            // Text size, padding and colours are fixed here; the real LabelsView takes them from
            // its label attributes.
            label.textSize = 11f
            label.setPadding(gap, gap / 3, gap, gap / 3)
            label.setOnClickListener {
                if (multiSelect) {
                    if (!selected.remove(position)) selected.add(position)
                    paint(label, position in selected)
                }
                clickListener?.onLabelClick(label, item as Any, position)
            }
            paint(label, false)
            addView(label)
        }
    }

    /** The items of the selected labels, in label order. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getSelectLabelDatas(): List<T> = selected.map { data[it] as T }

    fun setOnLabelClickListener(listener: OnLabelClickListener) {
        clickListener = listener
    }

    private fun paint(label: TextView, isSelected: Boolean) {
        label.setTextColor(if (isSelected) Color.WHITE else Color.DKGRAY)
        label.background = GradientDrawable().apply {
            setColor(if (isSelected) 0xFFFF5A5F.toInt() else 0xFFF0F0F0.toInt())
            cornerRadius = gap.toFloat()
        }
    }

    fun interface LabelTextProvider<T> {
        fun getLabelText(label: TextView, position: Int, data: T): CharSequence
    }

    fun interface OnLabelClickListener {
        fun onLabelClick(label: TextView, data: Any, position: Int)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).let {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else it
        }
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            if (x > paddingLeft && x + child.measuredWidth + paddingRight > maxWidth) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            x += child.measuredWidth + gap
            width = maxOf(width, x - gap + paddingRight)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth + paddingRight > r - l) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }

    private companion object {
        const val SELECT_NONE = 1
        const val SELECT_MULTI = 4
    }
}

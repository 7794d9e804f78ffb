/*
 * Shows one line of text turned 90 degrees clockwise, styled by attributes read once at inflation
 * into a shared TextPaint. Measuring sizes the view from that paint's text bounds, and drawing
 * rotates the canvas to match.
 */
package a.tlib.widget

import a.tlib.R
import a.tlib.logger.YLog

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class RotateTextView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
    var text = ""

    init {
        val typedArr: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RotateTextView)
        text = typedArr.getText(R.styleable.RotateTextView_t_text)?.toString() ?: ""
        // 第一个参数为要获取的属性的id
        val textColor = typedArr.getColor(R.styleable.RotateTextView_t_textColor, 0x000000)
        val textSize = typedArr.getDimension(R.styleable.RotateTextView_t_textSize, 0f)

        textPaint.color = textColor
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = textSize
        //回收资源
        typedArr.recycle()
    }

    private var mWidth = 0
    private var mHeight = 0

    /**
     * The size the parent offers is replaced: width becomes text-bounds height plus 35 and height
     * becomes width plus 35, so 200 by 30 px text gives 65 by 235.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measuredWidth
        mHeight = measuredHeight
        val viewGroup = parent as ViewGroup
        viewGroup?.let {
            YLog.d("${viewGroup.width}---${viewGroup.height}")
        }

        // Width and height are swapped because the text is drawn rotated by 90 degrees
        setMeasuredDimension(getTextRect(textPaint, text).height() + 35, getTextRect(textPaint, text).width() + 35)

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    fun setEllipsizedText(str: String) {
        text = str
        // Strings longer than 17 characters keep their first 17 plus three dots, so a 20-character
        // string stays 20 long.
        if (text.length > 17)
            text = text.substring(0, 17) + "..."

        // The measured size depends on the text, so a new measure pass is needed.
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(90F)
        // After the rotation, a baseline at y -18 lies 18 px from the view's left edge.
        canvas.drawText(text, 0f, -18f, textPaint)
    }

    /**
     * Gives the glyph bounds of the whole string at the paint's current size.
     */
    fun getTextRect(paint: Paint, str: String): Rect {
        var rect = Rect()
        paint.getTextBounds(str, 0, str.length, rect)
        return rect
    }
}

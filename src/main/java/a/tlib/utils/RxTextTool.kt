/*
 * Builds a SpannableStringBuilder piece by piece: each piece stays pending with its colour, size
 * and click span until append or create flushes it onto the end, and then the styles reset for the
 * next piece.
 */
package a.tlib.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView

/**
 * Styled text built piece by piece: the setters style the piece given last to [getBuilder] or
 * [Builder.append].
 */
object RxTextTool {

    fun getBuilder(text: CharSequence): Builder = Builder(text)

    /**
     * text is the pending piece; builder holds the pieces already flushed.
     */
    class Builder(private var text: CharSequence) {
        private val builder = SpannableStringBuilder()
        private var textColor: Int? = null
        private var proportion = 1f
        private var clickSpan: ClickableSpan? = null
        // Unlike the styles, clickable is never reset, so into turns on link movement if any piece
        // had a click span.
        private var clickable = false

        fun setTextColor(color: Int): Builder = apply { textColor = color }

        /** Text size relative to the TextView's, e.g. 1.2f is 20 % larger. */
        fun setProportion(proportion: Float): Builder = apply { this.proportion = proportion }

        fun setClickSpan(span: ClickableSpan): Builder = apply {
            clickSpan = span
            clickable = true
        }

        // Flushes the pending piece with its styles first, e.g. getBuilder("Hi
        // ").setTextColor(red).append("there") colours only "Hi ", characters 0 until 3.
        fun append(text: CharSequence): Builder = apply {
            flush()
            this.text = text
        }

        fun create(): SpannableStringBuilder {
            flush()
            return builder
        }

        /** Sets the text on [textView], making its click spans clickable. */
        fun into(textView: TextView) {
            textView.text = create()
            if (clickable) textView.movementMethod = LinkMovementMethod.getInstance()
        }

        // Spans cover only the piece just appended, from start until end; the reset afterwards
        // keeps styles from leaking into the next piece.
        private fun flush() {
            val start = builder.length
            builder.append(text)
            val end = builder.length
            textColor?.let { builder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            if (proportion != 1f) builder.setSpan(RelativeSizeSpan(proportion), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            clickSpan?.let { builder.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            text = ""
            textColor = null
            proportion = 1f
            clickSpan = null
        }
    }
}
